/*
 * Declares access to regularization base data, the enabled regularization categories; getInstance
 * returns the single shared implementation.
 */
package kd.hr.hdm.business.domain.reg.service.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.reg.service.common.impl.DataBaseAboutServiceImpl;

/**
 * 转正用到的基础资料
 */
public interface IDataBaseAboutService {

    static IDataBaseAboutService getInstance() {
        return DataBaseAboutServiceImpl.INSTANCE;
    }

    /**
     * 可用的转正分类，含所属转正意见
     */
    DynamicObject[] listRegCateGory();
}
