/*
 * This workflow hook handles a rejected temporary approval, but its ownExecute body is empty.
 * Every field of the bill passed in is left unchanged by this class.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.out;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hdm.formplugin.transfer.web.workflow.AbstractTransferWorkflowPlugin;

/**
 * 类TransferOutTempRejectWfPlugin的实现:
 * 已作废类
 * 
 */
@Deprecated
public class TransferOutTempRejectWfPlugin extends AbstractTransferWorkflowPlugin implements IWorkflowPlugin {

    @Override
    protected void ownExecute(DynamicObject dynamicObject) {
        // 工作流审批驳回
    }
}
