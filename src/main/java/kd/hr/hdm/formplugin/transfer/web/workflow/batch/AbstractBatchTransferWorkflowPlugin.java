/*
 * Base class for workflow callbacks on a batch transfer bill. It loads the bill by the workflow
 * business key and stops early for status "F". Otherwise it lets a subclass edit the bill in
 * memory, saves the bill, and then calls a second subclass hook after the save. Subclasses never
 * load or save the bill themselves.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.batch;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hdm.business.domain.transfer.service.ITransferBatchService;
import kd.hr.hdm.common.transfer.util.TransferPageHelperUtil;

public abstract class AbstractBatchTransferWorkflowPlugin implements IWorkflowPlugin {
    private static final Log LOGGER = LogFactory.getLog(AbstractBatchTransferWorkflowPlugin.class);
    public void notify(AgentExecution agentExecution) {
        String businessKey = agentExecution.getBusinessKey();

        LOGGER.info("AbstractBatchTransferWorkflowPlugin notify businessKey:{}", businessKey);
        ITransferBatchService transferBatchService = ITransferBatchService.getInstance();
        // The business key is the bill's primary key as text. Long.parseLong throws
        // NumberFormatException if the key is null or not numeric, before any query runs.
        DynamicObject transferBatchBill = transferBatchService.queryOne(TransferPageHelperUtil.getInstance().getBatchAllFieldsStr(), Long.parseLong(businessKey));
        String billStatus = transferBatchBill.getString("billstatus");
        // 如果单据状态是作废，则直接返回
        if ("F".equals(billStatus)) {
            LOGGER.info("billStatus is abandon");
            return;
        }
        // Order matters here. ownExecute only edits the loaded object, update persists those
        // edits, and ownEndExecute runs after the save, so it sees a bill whose new status is
        // already written.
        ownExecute(transferBatchBill);
        transferBatchService.update(transferBatchBill);
        ownEndExecute(transferBatchBill);
        LOGGER.info("AbstractBatchTransferWorkflowPlugin notify end businessKey:{}", businessKey);
    }

    /**
     * Optional post-save hook that does nothing by default.
     */
    protected void ownEndExecute(DynamicObject bill){
    }
    /**
     * Required pre-save hook. Whatever it sets on the bill or its entry rows is saved by notify.
     */
    protected abstract void ownExecute(DynamicObject dynamicObject);
}
