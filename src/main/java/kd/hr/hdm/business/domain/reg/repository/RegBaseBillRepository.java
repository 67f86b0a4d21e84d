/*
 * Gives shared access to hdm_regbasebill through overloaded queryOne variants: a full load by id,
 * a field-limited read by primary key, and first-match reads by filters with or without a sort
 * order, plus a save through updateOne.
 */
package kd.hr.hdm.business.domain.reg.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正单数据访问
 */
public class RegBaseBillRepository {

    private static final RegBaseBillRepository INSTANCE = new RegBaseBillRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hdm_regbasebill");

    public static RegBaseBillRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 按主键查询整张单据，不存在时为空
     */
    public DynamicObject queryOne(Object pk) {
        // Loads every field through an id filter rather than a field list.
        return serviceHelper.loadDynamicObject(new QFilter[] {new QFilter("id", "=", pk)});
    }

    /**
     * 按主键查询单据，不存在时为空
     */
    public DynamicObject queryOne(String fields, long pk) {
        return serviceHelper.queryOne(fields, pk);
    }

    public void updateOne(DynamicObject regBill) {
        serviceHelper.updateOne(regBill);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        // No sort order is passed, so with several matches the row returned is not fixed here; the
        // orderBy overload decides it.
        return serviceHelper.queryOne(fields, filters, null);
    }

    /**
     * 按排序取第一张单据，没有时为空
     */
    public DynamicObject queryOne(String fields, QFilter[] filters, String orderBy) {
        return serviceHelper.queryOne(fields, filters, orderBy);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return serviceHelper.query(fields, filters, orderBy);
    }
}
