/*
 * Saves a batch entry by delegating to the transfer bill repository, because each entry is stored
 * as a transfer bill.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBatchEntryService;

public class TransferBatchEntryServiceImpl implements ITransferBatchEntryService {

    public static final TransferBatchEntryServiceImpl INSTANCE = new TransferBatchEntryServiceImpl();

    @Override
    public void update(DynamicObject entryBill) {
        // Wraps the single bill in a one-element list to reuse the repository's batch update.
        TransferBillRepository.getInstance().update(Collections.singletonList(entryBill));
    }
}
