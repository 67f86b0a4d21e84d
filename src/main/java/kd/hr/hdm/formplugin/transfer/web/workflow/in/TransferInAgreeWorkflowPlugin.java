/*
 * Deprecated transfer-in approval hook. It moves the bill to stage TWO with the in-status
 * approved, resets the out-status to its initial value, and sets the workflow flag to WAIT.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.in;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hdm.common.transfer.enums.TransferInStatusEnum;
import kd.hr.hdm.common.transfer.enums.TransferOutStatusEnum;
import kd.hr.hdm.common.transfer.enums.TransferStageEnum;
import kd.hr.hdm.common.transfer.enums.WorkFlowFlagEnum;
import kd.hr.hdm.formplugin.transfer.web.workflow.AbstractTransferWorkflowPlugin;

@Deprecated
public class TransferInAgreeWorkflowPlugin extends AbstractTransferWorkflowPlugin implements IWorkflowPlugin {
    @Override
    protected void ownExecute(DynamicObject dynamicObject) {
        dynamicObject.set("workflowflag",WorkFlowFlagEnum.WAIT.getFlag());
        dynamicObject.set("transferoutstatus", TransferOutStatusEnum.transferOutInit.getApproveStatus());
        dynamicObject.set("transferinstatus", TransferInStatusEnum.transferInApproved.getApproveStatus());
        dynamicObject.set("transferstage",TransferStageEnum.TWO.getName());
        // billstatus takes its value from the transfer-in init status constant rather than a
        // literal. Changing that enum constant therefore also changes the bill status written
        // here.
        dynamicObject.set("billstatus", TransferInStatusEnum.transferInInit.getApproveStatus());
    }

}
