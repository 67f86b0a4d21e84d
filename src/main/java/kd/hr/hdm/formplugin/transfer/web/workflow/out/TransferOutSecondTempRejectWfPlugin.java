/*
 * When the second-stage temporary approval is rejected, this workflow hook resets only the
 * transfer-in status to submitted. The transfer-out status, workflow flag and bill status are left
 * untouched.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.out;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hdm.common.transfer.enums.TransferInStatusEnum;
import kd.hr.hdm.formplugin.transfer.web.workflow.AbstractTransferWorkflowPlugin;

/**
 * 类TransferOutSecondTempRejectWfPlugin的实现:
 * 已作废类
 * 
 */
@Deprecated
public class TransferOutSecondTempRejectWfPlugin extends AbstractTransferWorkflowPlugin implements IWorkflowPlugin {

    @Override
    protected void ownExecute(DynamicObject dynamicObject) {
        // 二阶段审批驳回
        dynamicObject.set("transferinstatus", TransferInStatusEnum.transferInSubmit.getApproveStatus());
    }

}
