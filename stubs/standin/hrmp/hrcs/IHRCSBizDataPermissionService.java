/*
 * Stand-in of the HR permission application's data-permission service. A user may see all values
 * of a dimension of an entity, unless the runner revoked "ENTITY.DIMENSION" for the user: then only
 * the values it left. The admin orgs a user may pick in a picker of an entity follow the same
 * rule under "ENTITY.adminorg".
 */
package standin.hrmp.hrcs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.DimValueResult;
import standin.Permissions;
import standin.Values;

public class IHRCSBizDataPermissionService {

    public DimValueResult getEntityDimValue(Long userId, String appId, String entityNumber, String permItemId, String dimension) {
        List<Object> allowed = Permissions.allowed(userId, entityNumber + "." + dimension);
        return new DimValueResult(allowed == null, allowed);
    }

    public AuthorizedOrgResult getUserAdminOrgsF7(Long userId, String appId, String entityNumber, String permItemId,
        String propKey, Map<String, List<Long>> customFilter) {
        List<Object> allowed = Permissions.allowed(userId, entityNumber + ".adminorg");
        List<Long> orgs = new ArrayList<>();
        if (allowed != null) {
            allowed.forEach(org -> orgs.add(Values.toLong(org)));
        }
        return new AuthorizedOrgResult(allowed == null, orgs);
    }
}
