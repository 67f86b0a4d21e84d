/*
 * Runs a two-step terminate flow for part-time applications, driven by form plugin events. First,
 * beforeDoTerminate cancels the terminate operation, rejects bills whose state does not allow it,
 * and opens a modal reason dialog whose close callback carries the terminate action id. Second,
 * when that dialog returns data, terminateConfirmedClosedCallBack updates and saves the bills,
 * then starts terminate again with a confirmation variable. beforeDoTerminate lets that second run
 * through, so the operation completes without the dialog opening again.
 */
package kd.hr.hdm.common.parttime.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeApplyRepository;

/**
 * 兼职申请单终止流程：校验单据状态，填写终止原因后终止
 */
public final class ParttimeApplyBillHelper {

    private static final String OP_TERMINATE = "terminate";

    /**
     * 终止原因确认后再次执行终止操作时的操作参数
     */
    private static final String TERMINATE_CONFIRMED = "terminateconfirmed";

    private ParttimeApplyBillHelper() {
    }

    /**
     * 终止操作前：单据状态不可终止时提示并取消；可终止时打开终止原因确认框并取消本次操作，确认后再终止
     */
    public static void beforeDoTerminate(BeforeDoOperationEventArgs args, AbstractFormPlugin plugin) {
        FormOperate operate = (FormOperate) args.getSource();
        // Other operations, operations already cancelled, and the confirmed second run pass
        // through untouched.
        if (!OP_TERMINATE.equals(operate.getOperateKey()) || args.isCancel()
            || operate.getOption().containsVariable(TERMINATE_CONFIRMED)) {
            return;
        }
        // The operation is cancelled before anything is checked, so every path below, including an
        // empty selection, ends without running terminate.
        args.setCancel(true);
        List<DynamicObject> bills = bills(plugin.getView());
        // When there are no bills, for example a page entity without billstatus, the call returns
        // with no message.
        if (bills.isEmpty()) {
            return;
        }
        for (DynamicObject bill : bills) {
            String refusal = terminateRefusal(bill);
            // The first bill that is refused stops the whole batch. For example, if two bills are
            // selected and one has status "C" with parttimestatus "1", its message is shown and no
            // dialog opens.
            if (refusal != null) {
                plugin.getView().showErrorNotification(refusal);
                return;
            }
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hdm_parttimeconfirm");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setStatus(OperationStatus.EDIT);
        parameter.setCaption(ResManager.loadKDString("终止流程", "ParttimeApplyBillHelper_0", "hr-hdm-common"));
        parameter.setCustomParam("labelap", ResManager.loadKDString("终止后兼职流程将结束，确认终止吗？", "ParttimeApplyBillHelper_1", "hr-hdm-common"));
        parameter.setCustomParam("termreasonfieldname", ResManager.loadKDString("终止原因", "ParttimeApplyBillHelper_2", "hr-hdm-common"));
        // The action id OP_TERMINATE is what terminateConfirmedClosedCallBack checks to recognise
        // this dialog's close.
        parameter.setCloseCallBack(new CloseCallBack(plugin, OP_TERMINATE));
        plugin.getView().showForm(parameter);
    }

    /**
     * 终止原因确认框关闭后：单据置为已废弃，待兼职的兼职状态置为终止，记录终止人、时间与原因，再执行终止操作
     */
    @SuppressWarnings("unchecked")
    public static void terminateConfirmedClosedCallBack(ClosedCallBackEvent event, AbstractFormPlugin plugin) {
        Map<String, Object> returnData = (Map<String, Object>) event.getReturnData();
        // A null return means the dialog was closed without confirming, and in that case the bills
        // are left unchanged.
        if (!OP_TERMINATE.equals(event.getActionId()) || returnData == null) {
            return;
        }
        Object termReason = returnData.get("termreason");
        Date now = new Date();
        // The bills are read again from the view when the dialog closes. On a list, this is the
        // selection at that moment.
        List<DynamicObject> bills = bills(plugin.getView());
        for (DynamicObject bill : bills) {
            bill.set("billstatus", "F");
            // Only a parttimestatus of "0" is moved to "-1". Any other status keeps its value.
            if ("0".equals(bill.getString("parttimestatus"))) {
                bill.set("parttimestatus", "-1");
            }
            bill.set("termuser", RequestContext.get().getCurrUserId());
            bill.set("termdate", now);
            // A missing reason is stored as an empty string rather than null.
            bill.set("termreason", termReason == null ? "" : termReason.toString());
        }
        ParttimeApplyRepository.getInstance().update(bills.toArray(new DynamicObject[0]));
        // The changes are already saved through the repository, so the page model is marked
        // unchanged to match.
        plugin.getView().getModel().setDataChanged(false);
        plugin.getView().showSuccessNotification(ResManager.loadKDString("终止流程成功。", "ParttimeApplyBillHelper_3", "hr-hdm-common"));
        OperateOption option = OperateOption.create();
        // This variable makes beforeDoTerminate return early on the repeated operation.
        option.setVariableValue(TERMINATE_CONFIRMED, "true");
        plugin.getView().invokeOperation(OP_TERMINATE, option);
    }

    /**
     * 不可终止的原因：暂存、审批不通过、已废弃，及审批通过且已兼职或已终止兼职的单据；可终止时为null
     */
    private static String terminateRefusal(DynamicObject bill) {
        switch (bill.getString("billstatus")) {
            case "A":
                return ResManager.loadKDString("检测到当前单据状态为“暂存”，无需终止流程。", "ParttimeApplyBillHelper_4", "hr-hdm-common");
            case "E":
                return ResManager.loadKDString("检测到当前单据状态为“审批不通过”，不可终止流程。", "ParttimeApplyBillHelper_5", "hr-hdm-common");
            case "F":
                return ResManager.loadKDString("检测到当前单据状态为“已废弃”，不可终止流程。", "ParttimeApplyBillHelper_6", "hr-hdm-common");
            case "C":
                // An approved bill can be terminated only while parttimestatus is "0". Any other
                // value is refused.
                return "0".equals(bill.getString("parttimestatus")) ? null : ResManager.loadKDString(
                    "检测到当前单据状态为“审批通过”，且兼职流程状态为“已兼职”或“兼职流程终止”，不可终止流程。", "ParttimeApplyBillHelper_7", "hr-hdm-common");
            // Any status not listed above can be terminated.
            default:
                return null;
        }
    }

    /**
     * 要终止的单据：列表上选中的单据，或单据页面上的单据
     */
    private static List<DynamicObject> bills(IFormView view) {
        if (view instanceof IListView) {
            List<DynamicObject> bills = new ArrayList<>();
            // Each selected key is loaded through the repository, and keys with no stored bill are
            // skipped.
            for (Object pk : ((IListView) view).getSelectedRows().getPrimaryKeyValues()) {
                DynamicObject bill = ParttimeApplyRepository.getInstance().queryOne("", pk);
                if (bill != null) {
                    bills.add(bill);
                }
            }
            return bills;
        }
        DynamicObject bill = view.getModel().getDataEntity();
        // A page without billstatus is not treated as a bill, which leads to an empty list.
        return bill.containsProperty("billstatus") ? Collections.singletonList(bill) : Collections.emptyList();
    }
}
