/*
 * Runs on workflow approval: the bill is saved unchanged, then the effect operation is run on its
 * id.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.apply;

import com.google.common.collect.Lists;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.hr.hdm.business.domain.transfer.service.ITransferOperationService;
import kd.hr.hdm.business.domain.utils.OperationServiceUtil;
import kd.hr.hdm.formplugin.transfer.web.workflow.AbstractTransferWorkflowPlugin;

/**
 * @descr 异动调动申请单审核通过工作流插件
 */
public class TransferApplyAuditPassWorkflowPlugin extends AbstractTransferWorkflowPlugin {

    /**
     * Left empty so the base class saves the bill as it was loaded.
     */
    @Override
    protected void ownExecute(DynamicObject transferBill) {

    }

    @Override
    protected void ownEndExecute(DynamicObject bill) {
        //调动单生效
        ITransferOperationService operationService = ITransferOperationService.getInstance();
        OperationResult operationResult = operationService.effect(Lists.newArrayList(bill.getLong("id")));
        // The result is handed to the helper to raise on failure; any exception thrown reaches the
        // base class catch and rolls back the save.
        OperationServiceUtil.operationResultThrowException(operationResult);
    }
}
