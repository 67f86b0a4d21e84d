/*
 * Reads hdm_regcomment through one shared helper; queryAllEnabled returns every row whose enable
 * flag equals 1 with the requested fields, in the order the query yields.
 */
package kd.hr.hdm.business.domain.reg.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正意见（hdm_regcomment）
 */
public class RegcommentRepository {

    private static final RegcommentRepository INSTANCE = new RegcommentRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hdm_regcomment");

    public static RegcommentRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 可用的转正意见
     */
    public DynamicObject[] queryAllEnabled(String fields) {
        return serviceHelper.query(fields, new QFilter[] {new QFilter("enable", "=", "1")});
    }
}
