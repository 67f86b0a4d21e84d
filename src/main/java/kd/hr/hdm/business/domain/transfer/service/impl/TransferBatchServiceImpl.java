/*
 * Implements batch bill access with its own helper bound to hdm_transferbatch, a separate instance
 * from the one in BatchTransferBillRepository but on the same entity; each method forwards
 * straight to that helper.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.domain.transfer.service.ITransferBatchService;

public class TransferBatchServiceImpl implements ITransferBatchService {

    public static final TransferBatchServiceImpl INSTANCE = new TransferBatchServiceImpl();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hdm_transferbatch");

    @Override
    public DynamicObject queryOne(String fields, Object pk) {
        return serviceHelper.queryOne(fields, pk);
    }

    @Override
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return serviceHelper.query(fields, filters);
    }

    @Override
    public void update(DynamicObject batchBill) {
        // Uses updateOne because the interface saves one batch bill per call.
        serviceHelper.updateOne(batchBill);
    }
}
