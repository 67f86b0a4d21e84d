/*
 * Deprecated transfer-in approval hook that writes four fields on a single transfer bill. Loading
 * and saving the bill are left to AbstractTransferWorkflowPlugin.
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
public class TransferInAgreeForNowait extends AbstractTransferWorkflowPlugin implements IWorkflowPlugin {
    @Override
    protected void ownExecute(DynamicObject dynamicObject) {
        // Differs from TransferInAgreeWorkflowPlugin in the flag (SECONDSUBMIT rather than WAIT)
        // and the out-status (approving rather than init). It also leaves billstatus untouched.
        dynamicObject.set("workflowflag",WorkFlowFlagEnum.SECONDSUBMIT.getFlag());
        dynamicObject.set("transferoutstatus", TransferOutStatusEnum.transferOutApproving.getApproveStatus());
        dynamicObject.set("transferinstatus", TransferInStatusEnum.transferInApproved.getApproveStatus());
        dynamicObject.set("transferstage",TransferStageEnum.TWO.getName());
    }

}
