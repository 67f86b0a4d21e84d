/*
 * Asks the HR permission service (hrcs, IHRCSBizDataPermissionService, getEntityDimValue) for a
 * user's permitted values in one dimension and turns them into a list of Long ids.
 */
package kd.hr.hdm.business.domain.parttime.external.impl;

import java.util.ArrayList;
import java.util.List;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.DimValueResult;
import kd.hr.hdm.business.domain.parttime.external.IParttimeAdminOrgExternalService;

public class ParttimeAdminOrgExternalServiceImpl implements IParttimeAdminOrgExternalService {

    public static final ParttimeAdminOrgExternalServiceImpl INSTANCE = new ParttimeAdminOrgExternalServiceImpl();

    @Override
    public List<Long> invokeGetEntityDimValue(Long userId, String appId, String entityNumber, String permItemId, String dimension) {
        DimValueResult result = (DimValueResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
            "getEntityDimValue", new Object[] {userId, appId, entityNumber, permItemId, dimension});
        List<Long> values = new ArrayList<>();
        // A null result and an all-values result both leave the list empty; the interface reads an
        // empty list as all values available.
        if (result != null && !result.isAll()) {
            // Each id is converted through its string form, so the list holds Long whatever
            // numeric type the service returns; a non-numeric value would throw
            // NumberFormatException.
            result.getDimValueIds().forEach(value -> values.add(Long.valueOf(value.toString())));
        }
        return values;
    }
}
