/*
 * When the transfer-out approval passes, this workflow hook leaves the bill waiting. It sets the
 * workflow flag to wait, marks transfer-out approved, resets the transfer-in side to its initial
 * status and moves the bill to stage two.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.out;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hdm.common.transfer.enums.TransferInStatusEnum;
import kd.hr.hdm.common.transfer.enums.TransferOutStatusEnum;
import kd.hr.hdm.common.transfer.enums.TransferStageEnum;
import kd.hr.hdm.common.transfer.enums.WorkFlowFlagEnum;
import kd.hr.hdm.formplugin.transfer.web.workflow.AbstractTransferWorkflowPlugin;

@Deprecated
public class TransferOutAgreeWorkflowPlugin extends AbstractTransferWorkflowPlugin implements IWorkflowPlugin {

    @Override
    protected void ownExecute(DynamicObject dynamicObject) {

        // 转出审批通过
        dynamicObject.set("workflowflag", WorkFlowFlagEnum.WAIT.getFlag());
        dynamicObject.set("transferinstatus", TransferInStatusEnum.transferInInit.getApproveStatus());
        dynamicObject.set("transferoutstatus", TransferOutStatusEnum.transferOutApproved.getApproveStatus());
        dynamicObject.set("transferstage", TransferStageEnum.TWO.getName());
        // The bill status is filled from the same transfer-in initial value, so after this step
        // the bill status and the transfer-in status hold equal values.
        dynamicObject.set("billstatus", TransferInStatusEnum.transferInInit.getApproveStatus());

    }
}
