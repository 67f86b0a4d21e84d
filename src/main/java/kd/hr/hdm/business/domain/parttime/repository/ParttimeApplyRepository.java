/*
 * Gives one shared gateway to the hdm_parttimeapplybill entity. Every query and update goes
 * through one HRBaseServiceHelper bound to that entity number.
 */
package kd.hr.hdm.business.domain.parttime.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 兼职申请单数据访问
 */
public class ParttimeApplyRepository {

    private static final ParttimeApplyRepository INSTANCE = new ParttimeApplyRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hdm_parttimeapplybill");

    public static ParttimeApplyRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject queryOne(String fields, Object pk) {
        return serviceHelper.queryOne(fields, pk);
    }

    public DynamicObject queryOneByFilter(String fields, QFilter filter) {
        // Wraps the single filter in an array and passes no sort order, so when several bills
        // match, which one comes back is not decided here.
        return serviceHelper.queryOne(fields, new QFilter[] {filter}, null);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return serviceHelper.query(fields, filters, orderBy);
    }

    public void update(DynamicObject... bills) {
        serviceHelper.update(bills);
    }
}
