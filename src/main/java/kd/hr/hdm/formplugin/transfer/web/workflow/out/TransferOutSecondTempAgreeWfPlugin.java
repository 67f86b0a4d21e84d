/*
 * When the second-stage temporary approval passes, this workflow hook sets only the transfer-in
 * status to approving. Every other field of the bill, including the workflow flag and bill status,
 * is left as it was.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.out;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hdm.common.transfer.enums.TransferInStatusEnum;
import kd.hr.hdm.formplugin.transfer.web.workflow.AbstractTransferWorkflowPlugin;

/**
 * 类TransferOutSecondTempAgreeWfPlugin的实现:
 * 已作废类
 * 
 */
@Deprecated
public class TransferOutSecondTempAgreeWfPlugin extends AbstractTransferWorkflowPlugin implements IWorkflowPlugin {

    @Override
    protected void ownExecute(DynamicObject dynamicObject) {
        // 二阶段审批通过，状态改为审批中
        dynamicObject.set("transferinstatus", TransferInStatusEnum.transferInApproving.getApproveStatus());

    }

}
