/*
 * Declares load, query and single-bill update for batch transfer bills, with a static accessor
 * that returns the shared implementation instance.
 */
package kd.hr.hdm.business.domain.transfer.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferBatchServiceImpl;

/**
 * 批量调动单领域服务
 */
public interface ITransferBatchService {

    static ITransferBatchService getInstance() {
        return TransferBatchServiceImpl.INSTANCE;
    }

    DynamicObject queryOne(String fields, Object pk);

    DynamicObject[] query(String fields, QFilter[] filters);

    void update(DynamicObject batchBill);
}
