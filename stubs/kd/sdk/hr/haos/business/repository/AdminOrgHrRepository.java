/*
 * Stand-in of the organisation application's administrative-org repository: the current version
 * of an administrative org (haos_adminorghr) by its business-object id.
 */
package kd.sdk.hr.haos.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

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
}
