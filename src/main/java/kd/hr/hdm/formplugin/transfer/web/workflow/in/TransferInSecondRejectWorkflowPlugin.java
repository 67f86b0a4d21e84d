/*
 * Deprecated rejection hook for the second transfer-in step. It sets the out-status to resubmit,
 * the workflow flag to "1" and billstatus to "A".
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.in;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.common.transfer.enums.TransferOutStatusEnum;
import kd.hr.hdm.formplugin.transfer.web.workflow.AbstractTransferWorkflowPlugin;

@Deprecated
public class TransferInSecondRejectWorkflowPlugin extends AbstractTransferWorkflowPlugin {
    @Override
    protected void ownExecute(DynamicObject dynamicObject) {
        dynamicObject.set("transferoutstatus", TransferOutStatusEnum.transferOutReSubmit.getApproveStatus());
        dynamicObject.set("workflowflag", "1");
        dynamicObject.set("billstatus", "A");
    }
}
