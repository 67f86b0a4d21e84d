/*
 * When the transfer-out approval is rejected, this workflow hook marks the transfer-out status as
 * needing resubmission.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.out;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hdm.common.transfer.enums.TransferOutStatusEnum;
import kd.hr.hdm.common.transfer.enums.TransferStatusEnum;
import kd.hr.hdm.formplugin.transfer.web.workflow.AbstractTransferWorkflowPlugin;

@Deprecated
public class TransferOutRejectWorkflowPlugin extends AbstractTransferWorkflowPlugin implements IWorkflowPlugin {

    @Override
    protected void ownExecute(DynamicObject dynamicObject) {

        // 转出审批驳回
        dynamicObject.set("transferoutstatus", TransferOutStatusEnum.transferOutReSubmit.getApproveStatus());
        // The overall transfer status goes back to transferring rather than terminated, so after a
        // rejection the transfer stays open for another submission.
        dynamicObject.set("transferstatus", TransferStatusEnum.TRANSFERING.getStatus());
    }

}
