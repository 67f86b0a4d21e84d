/*
 * When the transfer-out approval passes, this workflow hook sets the bill's fields so that it
 * moves straight on to transfer-in approval. The workflow flag becomes second submit, transfer-in
 * becomes approving, transfer-out becomes approved and the stage becomes two.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.out;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hdm.common.transfer.enums.TransferInStatusEnum;
import kd.hr.hdm.common.transfer.enums.TransferOutStatusEnum;
import kd.hr.hdm.common.transfer.enums.TransferStageEnum;
import kd.hr.hdm.common.transfer.enums.WorkFlowFlagEnum;
import kd.hr.hdm.formplugin.transfer.web.workflow.AbstractTransferWorkflowPlugin;

/**
 * 类TransferOutAgreeForNowait.java的实现:
 *    已作废类
 * 
 */
@Deprecated
public class TransferOutAgreeForNowait extends AbstractTransferWorkflowPlugin implements IWorkflowPlugin {

    @Override
    protected void ownExecute(DynamicObject dynamicObject) {
        // 转出审批通过
        dynamicObject.set("workflowflag", WorkFlowFlagEnum.SECONDSUBMIT.getFlag());
        // The transfer-in status goes straight to approving here, whereas
        // TransferOutAgreeWorkflowPlugin resets it to its initial value.
        dynamicObject.set("transferinstatus", TransferInStatusEnum.transferInApproving.getApproveStatus());
        dynamicObject.set("transferoutstatus", TransferOutStatusEnum.transferOutApproved.getApproveStatus());
        dynamicObject.set("transferstage", TransferStageEnum.TWO.getName());
    }
}
