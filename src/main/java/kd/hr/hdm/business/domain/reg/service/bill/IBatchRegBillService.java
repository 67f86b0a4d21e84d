/*
 * Declares reads of batch regularization bills by primary key or by filters; getInstance returns
 * the shared implementation instance.
 */
package kd.hr.hdm.business.domain.reg.service.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.reg.service.bill.impl.BatchRegBillServiceImpl;

/**
 * 批量转正单领域服务
 */
public interface IBatchRegBillService {

    static IBatchRegBillService getInstance() {
        return BatchRegBillServiceImpl.INSTANCE;
    }

    /**
     * 按主键查询批量转正单，不存在时为空
     */
    DynamicObject queryOne(String fields, Long pk);

    DynamicObject[] query(String fields, QFilter[] filters);
}
