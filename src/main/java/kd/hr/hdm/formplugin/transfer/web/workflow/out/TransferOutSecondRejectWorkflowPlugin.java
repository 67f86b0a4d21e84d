/*
 * When the second-stage approval is rejected, this workflow hook marks the transfer-in status for
 * resubmission, sets the workflow flag to "1" and puts the bill back in the draft state.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.out;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.common.transfer.enums.TransferInStatusEnum;
import kd.hr.hdm.formplugin.transfer.web.workflow.AbstractTransferWorkflowPlugin;

/**
 * 类TransferOutSecondRejectWorkflowPlugin的实现:
 * 已作废类
 * 
 */
@Deprecated
public class TransferOutSecondRejectWorkflowPlugin extends AbstractTransferWorkflowPlugin {
    @Override
    protected void ownExecute(DynamicObject dynamicObject) {
        // 二阶段审批驳回
        dynamicObject.set("transferinstatus", TransferInStatusEnum.transferInReSubmit.getApproveStatus());
        // The flag and the bill status here are literal codes rather than enum values, unlike the
        // other hooks.
        dynamicObject.set("workflowflag", "1");
        // 驳回后把单据状态置为暂存状态
        dynamicObject.set("billstatus", "A");
    }
}
