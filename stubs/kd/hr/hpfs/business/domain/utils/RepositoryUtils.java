/* Stand-in of the personnel-change application's data access: rows of any entity from the store. */
package kd.hr.hpfs.business.domain.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RepositoryUtils {

    public static DynamicObject[] queryDynamicObjects(String entity, String selectFields, QFilter[] filters) {
        return new HRBaseServiceHelper(entity).query(selectFields, filters);
    }

    /** The first stored object passing the filters, or null. */
    public static DynamicObject loadDynamicObject(String entity, QFilter[] filters) {
        return new HRBaseServiceHelper(entity).loadDynamicObject(filters);
    }

    public static DynamicObject queryById(String entity, Object id) {
        return new HRBaseServiceHelper(entity).queryOne("", id);
    }
}
