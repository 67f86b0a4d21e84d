/*
 * Deprecated rejection hook that only sets the transfer-out status back to submit. Every other
 * field keeps its loaded value, and saving is left to the base class.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.in;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hdm.common.transfer.enums.TransferOutStatusEnum;
import kd.hr.hdm.formplugin.transfer.web.workflow.AbstractTransferWorkflowPlugin;

@Deprecated
public class TransferInSecondTempRejectWfPlugin extends AbstractTransferWorkflowPlugin implements IWorkflowPlugin {
    @Override
    protected void ownExecute(DynamicObject dynamicObject) {
        dynamicObject.set("transferoutstatus", TransferOutStatusEnum.transferOutSubmit.getApproveStatus());
    }
}
