/*
 * Backs the confirmation dialog for ending a batch part-time flow. Clicking the OK button reads
 * the bill id passed in by the opening view and loads the batch bill and its linked part-time
 * application bills. The batch bill status then decides whether termination is refused or carried
 * out. Termination first abandons any running workflow instance outside the current transaction.
 * It then stamps the termination reason, user and date on the batch bill and on each application,
 * voids the grant records of applications not in status "1", and saves the applications before the
 * batch bill. Every outcome is shown as a notification on the parent view, and then this dialog
 * closes.
 */
package kd.hr.hdm.formplugin.parttime.web.batch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ClickListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.application.parttime.service.IParttimeBatchService;
import kd.hr.hdm.business.application.parttime.service.IParttimeBillService;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeApplyRepository;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeBatchRepository;

/**
 * 流程终止二次确认弹窗界面插件
 */
public final class BatchParttimeTerminateConfirmEdit extends HRCoreBaseBillEdit implements ClickListener {
    private static final String BTNOK = "btnok";

    /**
     * Batch bill statuses for which discardWorkFlow looks up and abandons a workflow instance.
     * They are also the statuses validateAndTerminateParttime terminates without further checks,
     * whereas status "C" is terminated without touching the workflow.
     */
    private static final Set<String> INPROCESS_BILLSTATUS = Collections
            .unmodifiableSet(new HashSet<>(Arrays.asList("B", "G", "D")));
    private static final Log LOGGER = LogFactory.getLog(BatchParttimeTerminateConfirmEdit.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTNOK);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button button = (Button) evt.getSource();
        if (BTNOK.equals(button.getKey())) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            // The batch bill primary key arrives as custom parameter "id", set by the view that
            // opened this dialog.
            Object pkvalue = formShowParameter.getCustomParam("id");
            validateAndTerminateParttime(pkvalue);
        }
    }

    private void validateAndTerminateParttime(Object pkvalue) {
        // Loads the batch bill with its entry rows; the entry fields parttimestatus and synresult
        // drive the "C" branch below.
        DynamicObject parttimeBill = ParttimeBatchRepository.getInstance()
                .queryOne("id, billno,billstatus, modifytime, termuser, termdate, termreason, entryentity, entryentity.parttimestatus,entryentity.synresult,entryentity.termuser,entryentity.termdate,entryentity.termreason",pkvalue);
        // Application bills are linked to the batch bill through their "mid" field, so this
        // fetches every application created under it, separately from the entry rows.
        QFilter qFilter = new QFilter("mid", "=", parttimeBill.getLong("id"));
        DynamicObject[] entryBills = ParttimeApplyRepository.getInstance().query(
                "id, billno, parttimestatus, billstatus, affaction,synresultb_effectivedate,modifytime,termuser,termdate,termreason",
                qFilter.toArray(), null);

        // Statuses E, F and A only produce an error, which by their messages covers rejected,
        // discarded and draft bills. B, D and G terminate directly, and C terminates only if some
        // entry qualifies. Any other status does nothing but close the dialog.
        switch (parttimeBill.getString("billstatus")) {
            case "E":
                getView().getParentView().showErrorNotification(ResManager.loadKDString("检测到当前单据状态为“审批不通过”，不可终止流程。", "BatchParttimeTerminateEdit_2", "hr-hdm-formplugin", new Object[0]));
                break;
            case "F":
                getView().getParentView().showErrorNotification(ResManager.loadKDString("检测到当前单据状态为“已废弃”，不可终止流程。", "BatchParttimeTerminateEdit_3", "hr-hdm-formplugin", new Object[0]));
                break;
            case "A":
                getView().getParentView().showErrorNotification(ResManager.loadKDString("检测到当前单据状态为“暂存”，无需终止流程。", "BatchParttimeTerminateEdit_1", "hr-hdm-formplugin", new Object[0]));
                break;
            case "B":
            case "D":
            case "G":
                terminateParttime(parttimeBill, entryBills);
                break;
            case "C":
                DynamicObjectCollection dynamicObjectCollection = parttimeBill.getDynamicObjectCollection("entryentity");
                boolean flag = true;
                for (DynamicObject dy : dynamicObjectCollection) {
                    String parttimestatus = dy.getString("parttimestatus");
                    String synResult = dy.getString("synresult");
                    // Termination runs once, on the first entry whose parttimestatus is "0" and
                    // whose synresult is not "1". For example, entries ("0","1") then ("0","0")
                    // terminate on the second, while entries all in status "1" or "-1" fall
                    // through to the error.
                    if ("0".equals(parttimestatus) && !HRStringUtils.equals(synResult, "1")) {
                        // 若兼职流程存在未兼职状态人员则可以继续终止流程
                        terminateParttime(parttimeBill, entryBills);
                        flag = false;
                        break;
                    }
                }
                // The flag is still true only when no entry qualified, so no termination has
                // happened.
                if (flag) {
                    getView().getParentView().showErrorNotification(ResManager.loadKDString("检测到当前单据状态为“审批通过”，且兼职人员的兼职流程状态均为“已兼职”或“兼职流程终止”，不可终止流程。", "BatchParttimeTerminateEdit_5", "hr-hdm-formplugin", new Object[0]));
                }
                break;
            default:
                break;
        }
        // Pushes the parent view's queued actions, such as the notification set above, before this
        // dialog closes; this line is skipped when terminateParttime throws.
        getView().sendFormAction(getView().getParentView());
        getView().close();
    }

    /**
     * 终止流程
     *
     * @param parttimeBill 兼职流程单据
     * @param entryBills   兼职人员单据
     */
    private void terminateParttime(DynamicObject parttimeBill, DynamicObject[] entryBills) {
        // 根据单据状态终止工作流
        discardWorkFlow(parttimeBill);
        // 更新终止理由,时间,操作人等数据并且调用批量服务更新数据
        Date date = new Date();
        // An approved ("C") bill keeps its status; the B, D and G bills reaching here become "F".
        if (!"C".equals(parttimeBill.getString("billstatus"))){
            parttimeBill.set("billstatus", "F");
        }
        long currUserId = RequestContext.get().getCurrUserId();
        // The termination reason is read from this dialog's own model, where the user entered it,
        // not from the batch bill.
        Object termreason = this.getModel().getValue("termreason");
        parttimeBill.set("modifytime", date);
        parttimeBill.set("termreason", termreason);
        parttimeBill.set("termuser", currUserId);
        parttimeBill.set("termdate", date);
        List<Long> billIds = new ArrayList<>(entryBills.length);
        for (DynamicObject entryBill : entryBills) {
            String parttimeStatus = entryBill.getString("parttimestatus");
            if (!"1".equals(parttimeStatus)) {
                // 只需要作废未兼职的兼职发放记录
                billIds.add(entryBill.getLong("id"));
            }
            entryBill.set("modifytime", date);
            // An application ends as "F" unless it was approved ("C") and its parttimestatus is
            // "1". For example, an approved application in status "0" becomes "F" with
            // parttimestatus "-1" and its id goes to discardAffRecord. An approved one in status
            // "1" keeps both values and is left out of billIds.
            if (!"C".equals(entryBill.getString("billstatus"))){
                entryBill.set("billstatus","F");
            }else {
                if (!"1".equals(parttimeStatus)){
                    entryBill.set("billstatus","F");
                }
            }
            // Only status "0" changes, to "-1"; other part-time statuses are left as they are.
            if ("0".equals(parttimeStatus)) {
                // 将待兼职状态更新为终止状态，已兼职，兼职流程终止不变
                entryBill.set("parttimestatus", "-1");

            }
            entryBill.set("termreason", termreason);
            entryBill.set("termdate", date);
            entryBill.set("termuser", currUserId);
        }
        // Grant records are voided first, then the applications and finally the batch bill are
        // saved. Any failure is logged, reported on the parent view and rethrown as KDException.
        // That skips the success message and also skips the dialog close in
        // validateAndTerminateParttime.
        try {
            // 先作废兼职发放记录
            IParttimeBillService.getInstance().discardAffRecord(billIds);
            // 再更新兼职人员单据
            ParttimeApplyRepository.getInstance().update(entryBills);
            // 最后更新兼职单据
            IParttimeBatchService.getInstance().update(parttimeBill);
        } catch (Exception e) {
            LOGGER.error("batch parttime termanate exception:", e);
            getView().getParentView().showErrorNotification(ResManager.loadKDString("终止流程失败。", "BatchParttimeTerminateEdit_6", "hr-hdm-formplugin", new Object[0]));
            throw new KDException(e, BosErrorCode.systemError, new Object[0]);
        }
        getView().getParentView().showSuccessNotification(ResManager.loadKDString("终止流程成功。", "BatchParttimeTerminateEdit_4", "hr-hdm-formplugin", new Object[0]));
    }
    /**
     * 作废流程实例
     *
     * @param partTimeBill 兼职流程单据
     */
    private void discardWorkFlow(DynamicObject partTimeBill) {
        String billStatus = partTimeBill.getString("billstatus");
        // Returns without calling the workflow service for any other status, including "C".
        if (!INPROCESS_BILLSTATUS.contains(billStatus)) {
            return;
        }
        String billId = partTimeBill.get("id").toString();
        Long instanceId = WorkflowServiceHelper.getProcessInstanceIdByBusinessKey(billId);
        // A missing or zero instance id is treated as no bound process, so nothing is abandoned.
        if (Objects.isNull(instanceId) || instanceId.equals(0L)) {
            return;
        }
        // TX.notSupported runs the abandon call outside any surrounding transaction, and the
        // handle is closed in finally. On failure the handle is marked for rollback, and the
        // KDBizException stops termination before any bill field has been changed.
        TXHandle txHandle = TX.notSupported();
        try {
            LOGGER.info("PartBill terminate work flow , instanceid : [{}]", instanceId);
            WorkflowServiceHelper.abandon(instanceId);
        } catch (Exception exception) {
            LOGGER.error("batchparttime terminate exception:", exception);
            txHandle.markRollback();
            throw new KDBizException(ResManager
                    .loadKDString("流程实例终止异常，请联系技术人员查看日志。", "TransferBillDomainServiceImpl_0", "hr-hdm-opplugin", new Object[0]));
        } finally {
            txHandle.close();
        }
    }

}
