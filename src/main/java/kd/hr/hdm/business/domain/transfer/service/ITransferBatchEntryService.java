/*
 * Declares saving a batch-transfer entry, which is itself a transfer bill, with a static accessor
 * that returns the shared implementation.
 */
package kd.hr.hdm.business.domain.transfer.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferBatchEntryServiceImpl;

/**
 * 批量调动分录领域服务：分录即其调动单
 */
public interface ITransferBatchEntryService {

    static ITransferBatchEntryService getInstance() {
        return TransferBatchEntryServiceImpl.INSTANCE;
    }

    /**
     * 更新分录的调动单
     */
    void update(DynamicObject entryBill);
}
