/*
 * Reads probation key events from hdm_regevent through one shared helper: sorted queries by
 * filter, and an existence check that reports whether any row matches.
 */
package kd.hr.hdm.business.domain.reg.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 试用期关键事件数据访问
 */
public class RegKeyEventRepository {

    private static final RegKeyEventRepository INSTANCE = new RegKeyEventRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hdm_regevent");

    public static RegKeyEventRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return serviceHelper.query(fields, filters, orderBy);
    }

    public boolean isExists(QFilter[] filters) {
        return serviceHelper.isExists(filters);
    }
}
