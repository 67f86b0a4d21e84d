/*
 * Stand-in of the HR permission application's data-permission service. A user may see all values
 * of a dimension of an entity, unless the runner revoked "ENTITY.DIMENSION" for the user: then only
 * the values it left.
 */
package standin.hrmp.hrcs;

import java.util.List;

import kd.hr.hbp.common.model.DimValueResult;
import standin.Permissions;

public class IHRCSBizDataPermissionService {

    public DimValueResult getEntityDimValue(Long userId, String appId, String entityNumber, String permItemId, String dimension) {
        List<Object> allowed = Permissions.allowed(userId, entityNumber + "." + dimension);
        return new DimValueResult(allowed == null, allowed);
    }
}
