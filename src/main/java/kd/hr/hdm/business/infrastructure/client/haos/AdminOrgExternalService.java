/*
 * Accesses administrative organisations through a single shared instance. Detail lookups and
 * charger lookups go through the haos application's IHAOSAdminOrgService, while the id-to-boid
 * mapping is read directly from haos_adminorghr. The map-returning methods key each result by the
 * identifier that the caller passed in.
 */
package kd.hr.hdm.business.infrastructure.client.haos;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 行政组织服务：调用组织应用的行政组织服务
 */
public class AdminOrgExternalService {

    private static final AdminOrgExternalService INSTANCE = new AdminOrgExternalService();

    public static AdminOrgExternalService getInstance() {
        return INSTANCE;
    }

    /**
     * 按行政组织boid查询组织详细信息（含所属公司），以boid为键
     *
     * @param boIds        行政组织boid
     * @param searchDate   查询日期，为空时取当前
     * @param selectFields 查询字段，为空时取全部
     */
    @SuppressWarnings("unchecked")
    public Map<Long, DynamicObject> queryAdminOrgDetailInfoByBoidToMap(List<Long> boIds, Date searchDate, String selectFields) {
        // The current time is used as the query date when searchDate is null.
        List<DynamicObject> adminOrgs = (List<DynamicObject>) HRMServiceHelper.invokeHRMPService("haos", "IHAOSAdminOrgService",
            "queryAdminOrgByBoIds", new Object[] {boIds, searchDate == null ? new Date() : searchDate});
        // A null reply from the service is passed on as null rather than an empty map, so callers
        // must check for it.
        if (adminOrgs == null) {
            return null;
        }
        Map<Long, DynamicObject> result = new HashMap<>(adminOrgs.size());
        for (DynamicObject adminOrg : adminOrgs) {
            // If two rows share a boid, the one that comes later in the list wins.
            result.put(adminOrg.getLong("boid"), adminOrg);
        }
        return result;
    }

    /**
     * 行政组织负责人的任职经历id
     *
     * @param boIds 行政组织boid
     */
    @SuppressWarnings("unchecked")
    public List<Long> queryOrgChargers(List<Long> boIds) {
        // The cast is unchecked, so an element of an unexpected type only fails when it is read.
        return (List<Long>) HRMServiceHelper.invokeHRMPService("haos", "IHAOSAdminOrgService", "queryOrgChargers", new Object[] {boIds});
    }

    /**
     * 按行政组织id查询其boid与源版本id（sourcevid），以id为键
     *
     * @param ids 行政组织id
     */
    public Map<Long, DynamicObject> queryAdminBoIdById(List<Long> ids) {
        DynamicObject[] adminOrgs = new HRBaseServiceHelper("haos_adminorghr")
            .query("id,boid,sourcevid", new QFilter[] {new QFilter("id", "in", ids)});
        // Ids that do not exist are simply missing from the map. An empty input gives an empty
        // map.
        Map<Long, DynamicObject> result = new HashMap<>(adminOrgs.length);
        for (DynamicObject adminOrg : adminOrgs) {
            result.put(adminOrg.getLong("id"), adminOrg);
        }
        return result;
    }
}
