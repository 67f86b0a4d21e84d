/*
 * Base workflow callback for transfer bills. notify loads the bill named by the execution's
 * business key and skips bills already at the terminal status. Otherwise the subclass changes the
 * bill in ownExecute, the bill is saved, and ownEndExecute runs. Any exception marks the
 * transaction for rollback and is rethrown as a KDBizException.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow;

import java.util.Collections;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.common.transfer.util.TransferPageHelperUtil;

/**
 * @descr 异动申请单工作流插件父抽象类
 */
public abstract class AbstractTransferWorkflowPlugin implements IWorkflowPlugin {

    private static final Log LOGGER = LogFactory.getLog(AbstractTransferWorkflowPlugin.class);

    private static final String TERMINAL = "3";

    public void notify(AgentExecution execution) {
        // The handle is closed in finally on every path, including the early return for terminated
        // bills.
        TXHandle txHandle = TX.required();
        try {
            String businessKey = execution.getBusinessKey();
            ITransferBillService transferBillService = ITransferBillService.getInstance();
            // 根据billId查询调动单
            DynamicObject transferBill = transferBillService.queryOne(TransferPageHelperUtil.getInstance()
                .getSingleAllFieldsStr(), Long.parseLong(businessKey));
            String transferStatus = transferBill.getString("transferstatus");
            if (TERMINAL.equals(transferStatus)) {
                // 已经是终止/终办，不需要处理；
                return;
            }
            ownExecute(transferBill);
            // Saving comes between the two hooks, so ownEndExecute works on a bill already updated
            // in this transaction.
            transferBillService.update(Collections.singletonList(transferBill));
            ownEndExecute(transferBill);
        } catch (Exception exception) {
            LOGGER.error("AbstractTransferWorkflowPlugin#notify#getTraceId:{},error", RequestContext.get().getTraceId(),
                exception);
            txHandle.markRollback();
            String defaultMessage = ResManager.loadKDString("工作流插件执行异常。",
                "AbstractTransferWorkflowPlugin_0", "hr-hdm-formplugin");
            // The exception's own message is preferred; the localized default is used only when
            // that message is empty.
            if (HRStringUtils.isNotEmpty(exception.getMessage())) {
                defaultMessage = exception.getMessage();
            }
            throw new KDBizException(defaultMessage);
        } finally {
            txHandle.close();
        }
    }

    protected abstract void ownExecute(DynamicObject transferBill);

    protected void ownEndExecute(DynamicObject bill) {

    }

}
