/*
 * Queries hdm_regcategory through one shared helper; listRegCateGory wraps its single filter in an
 * array and returns all matching categories with the requested fields.
 */
package kd.hr.hdm.business.domain.reg.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正分类（hdm_regcategory）
 */
public class RegCateGoryRepository {

    private static final RegCateGoryRepository INSTANCE = new RegCateGoryRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hdm_regcategory");

    public static RegCateGoryRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] listRegCateGory(String fields, QFilter filter) {
        return serviceHelper.query(fields, new QFilter[] {filter});
    }
}
