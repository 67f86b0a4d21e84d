/*
 * Stand-in of the organisation application's administrative-org repository: the current version
 * of an administrative org (haos_adminorghr) by its business-object id, and orgs by id.
 */
package kd.sdk.hr.haos.business.repository;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Store;

public class AdminOrgHrRepository {

    private static final AdminOrgHrRepository INSTANCE = new AdminOrgHrRepository();

    public static AdminOrgHrRepository getInstance() {
        return INSTANCE;
    }

    /** The current version of the org of that business-object id, or null. */
    public DynamicObject getCurVIdByBoId(long boId, String selectFields) {
        return new HRBaseServiceHelper("haos_adminorghr").queryOne(selectFields,
            new QFilter[] {new QFilter("boid", "=", boId), new QFilter("iscurrentversion", "=", Boolean.TRUE)}, null);
    }

    /** The orgs of those ids, by id. */
    public Map<Long, DynamicObject> getDynByIds(Set<Long> ids) {
        Map<Long, DynamicObject> result = new HashMap<>();
        for (DynamicObject adminOrg : Store.get().query("haos_adminorghr", new QFilter("id", "in", ids))) {
            result.put(adminOrg.getLong("id"), adminOrg);
        }
        return result;
    }

    /** The current versions of the orgs of those business-object ids, by business-object id. */
    public Map<Long, DynamicObject> getCurVIdByBoIds(Set<Long> boIds, String selectFields) {
        Map<Long, DynamicObject> result = new HashMap<>();
        for (DynamicObject adminOrg : new HRBaseServiceHelper("haos_adminorghr").query(selectFields,
            new QFilter[] {new QFilter("boid", "in", boIds), new QFilter("iscurrentversion", "=", Boolean.TRUE)})) {
            result.put(adminOrg.getLong("boid"), adminOrg);
        }
        return result;
    }
}
