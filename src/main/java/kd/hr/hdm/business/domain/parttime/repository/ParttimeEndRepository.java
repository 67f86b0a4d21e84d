/*
 * Gives one shared gateway to hdm_parttimeendbill, with only a one-row lookup by filter and no
 * sort order; when several bills match, which one is returned is not fixed here.
 */
package kd.hr.hdm.business.domain.parttime.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 兼职结束单数据访问
 */
public class ParttimeEndRepository {

    private static final ParttimeEndRepository INSTANCE = new ParttimeEndRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hdm_parttimeendbill");

    public static ParttimeEndRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject queryOneByFilter(String fields, QFilter filter) {
        return serviceHelper.queryOne(fields, new QFilter[] {filter}, null);
    }
}
