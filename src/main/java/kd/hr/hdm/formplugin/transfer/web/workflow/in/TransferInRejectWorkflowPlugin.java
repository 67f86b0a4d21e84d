/*
 * Deprecated transfer-in rejection hook that sets the in-status to resubmit and transferstatus to
 * "1".
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.in;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hdm.common.transfer.enums.TransferInStatusEnum;
import kd.hr.hdm.formplugin.transfer.web.workflow.AbstractTransferWorkflowPlugin;

@Deprecated
public class TransferInRejectWorkflowPlugin extends AbstractTransferWorkflowPlugin implements IWorkflowPlugin {
    @Override
    protected void ownExecute(DynamicObject dynamicObject) {
        // Only these two fields change. Stage, workflow flag and billstatus keep their loaded
        // values.
        dynamicObject.set("transferinstatus", TransferInStatusEnum.transferInReSubmit.getApproveStatus());
        dynamicObject.set("transferstatus", "1");
    }
}
