/*
 * Contract for batch regularization bills, limited to completing entry rows after an import;
 * getInstance returns the shared BatchRegServiceImpl.
 */
package kd.hr.hdm.business.application.reg.service;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hdm.business.application.reg.service.impl.BatchRegServiceImpl;

/**
 * 批量转正单应用服务
 */
public interface IBatchRegService {

    static IBatchRegService getInstance() {
        return BatchRegServiceImpl.INSTANCE;
    }

    /**
     * 导入后补全分录：员工的姓名，以及还没有任职的行按员工带出的变动前信息
     */
    void fillDynamicObjectCollection4Import(DynamicObjectCollection entries);
}
