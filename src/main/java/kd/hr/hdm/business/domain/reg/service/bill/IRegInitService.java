/*
 * Declares how a new regularization bill is prefilled from one employee; getInstance returns the
 * one shared implementation.
 */
package kd.hr.hdm.business.domain.reg.service.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.reg.service.bill.impl.RegInitServiceImpl;

/**
 * 转正单初始化
 */
public interface IRegInitService {

    static IRegInitService getInstance() {
        return RegInitServiceImpl.INSTANCE;
    }

    /**
     * 按人员填新单：人员、任职、人事管理组织、姓名、工号、变动前任职与劳动关系，以及当前试用期的试用信息
     */
    void initDynamicObjectByEmployee(DynamicObject bill, Long employeeId);
}
