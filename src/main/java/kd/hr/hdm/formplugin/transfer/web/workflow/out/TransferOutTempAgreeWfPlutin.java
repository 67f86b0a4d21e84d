/*
 * When the temporary approval on the transfer-out side passes, this workflow hook sets only the
 * transfer-out status to approving. The bill stays in the approving state rather than being marked
 * approved.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.out;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hdm.common.transfer.enums.TransferOutStatusEnum;
import kd.hr.hdm.formplugin.transfer.web.workflow.AbstractTransferWorkflowPlugin;

/**
 * 类TransferOutTempAgreeWfPlutin的实现:
 * 已作废类
 * 
 */
@Deprecated
public class TransferOutTempAgreeWfPlutin extends AbstractTransferWorkflowPlugin implements IWorkflowPlugin {

    @Override
    protected void ownExecute(DynamicObject dynamicObject) {
        // 工作流审批通过，转出状态改为审批中
        dynamicObject.set("transferoutstatus", TransferOutStatusEnum.transferOutApproving.getApproveStatus());
    }

}
