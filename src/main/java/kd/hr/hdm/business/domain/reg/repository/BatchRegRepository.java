/*
 * Gives one shared gateway to hdm_batchregbill through a helper bound to that entity, with lookups
 * by primary key, by a set of ids and by arbitrary filters.
 */
package kd.hr.hdm.business.domain.reg.repository;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 批量转正单（hdm_batchregbill）数据访问
 */
public class BatchRegRepository {

    private static final BatchRegRepository INSTANCE = new BatchRegRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hdm_batchregbill");

    public static BatchRegRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 按主键查询单据，不存在时为空
     */
    public DynamicObject queryOne(String fields, Object pk) {
        return serviceHelper.queryOne(fields, pk);
    }

    public DynamicObject[] queryByIds(String fields, Collection<Long> ids) {
        // Returns the bills as an array in the order the query yields, not keyed by id; ids with
        // no bill are simply absent.
        return serviceHelper.query(fields, new QFilter[] {new QFilter("id", "in", ids)});
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return serviceHelper.query(fields, filters);
    }
}
