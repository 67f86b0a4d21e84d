/* Stand-in of the personnel-change application's repository helper: queries on any entity of the store. */
package kd.sdk.hr.hpfs.utils;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RepositoryUtils {

    /** The first row that passes the filters, or null. */
    public static DynamicObject queryDynamicObject(String entity, String selectFields, QFilter[] filters) {
        return new HRBaseServiceHelper(entity).queryOne(selectFields, filters, null);
    }

    /** The rows that pass the filters. */
    public static DynamicObject[] queryDynamicObjects(String entity, String selectFields, QFilter[] filters) {
        return new HRBaseServiceHelper(entity).query(selectFields, filters);
    }

    /** The row of that id, or null. */
    public static DynamicObject queryById(String entity, Long id) {
        return new HRBaseServiceHelper(entity).queryOne("", id);
    }

    /** The rows of these ids. */
    public static DynamicObject[] queryByIds(String entity, String selectFields, Set<Long> ids) {
        return new HRBaseServiceHelper(entity).query(selectFields, new QFilter[] {new QFilter("id", "in", ids)});
    }
}
