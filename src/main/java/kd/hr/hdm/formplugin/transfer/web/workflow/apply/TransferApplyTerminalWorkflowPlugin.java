/*
 * Runs on workflow termination. It marks the bill terminated before the base class saves it, then
 * calls discardAffRecord and staffAbortOccupy for it.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.apply;

import com.google.common.collect.Lists;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.application.transfer.service.ITransferBillApplicationService;
import kd.hr.hdm.business.infrastructure.client.haos.TransferStaffService;
import kd.hr.hdm.common.transfer.enums.TransferStatusEnum;
import kd.hr.hdm.formplugin.transfer.web.workflow.AbstractTransferWorkflowPlugin;

/**
 * @descr 异动调动申请单终止/终办工作流插件
 */
public class TransferApplyTerminalWorkflowPlugin extends AbstractTransferWorkflowPlugin {
    @Override
    protected void ownExecute(DynamicObject transferBill) {
        // Status fields are set on the loaded bill, and the base class persists them right after
        // this method returns.
        transferBill.set("transferstatus", TransferStatusEnum.TRANSFER_TERM.getStatus());
        transferBill.set("billstatus", "E");
        // 废弃任职记录
        ITransferBillApplicationService service = ITransferBillApplicationService.getInstance();
        long id = transferBill.getLong("id");
        // A failure in either call is caught by the base class, which marks the transaction for
        // rollback.
        service.discardAffRecord(Lists.newArrayList(id));
        //终止员工占编
        TransferStaffService.getInstance().staffAbortOccupy(Collections.singletonList(transferBill));
    }
}
