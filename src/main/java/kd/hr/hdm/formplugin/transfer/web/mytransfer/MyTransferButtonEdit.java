/*
 * Drives the toolbar of the transfer bill form from its bill status. After data binding, and again
 * after a successful operation that TransferCommonUtil.isModifyToView accepts, every button in
 * BUTTON_LIST_ALL is hidden and then only the list for the current status is shown. The status
 * comes from the billstatus field, but only on the two my-transfer bill forms. For the saved and
 * to-be-resubmitted statuses, the form's open mode also decides between an edit set and a view
 * set. Hiding everything before showing is what stops buttons left over from an earlier status
 * from staying visible.
 */
package kd.hr.hdm.formplugin.transfer.web.mytransfer;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

public final class MyTransferButtonEdit extends HRCoreBaseBillEdit {

    /**
     * 常量
     */
    private static final String SHOWHISTORYBILL = "showhistorybill",
            BAR_CLOSE = "bar_close",
            BAR_DEL = "bar_del",
            BAR_MODIFY = "bar_modify",
            BAR_VIEWFLOWCHART = "bar_viewflowchart";
    public static final String BAR_TERMINATION = "bar_termination";

    /**
     * Each list names the buttons shown for one status and open mode. BUTTON_LIST_ALL must contain
     * every button any list can show, or a button shown for an earlier status survives a refresh.
     * bar_termination is in it but in no status list, so this class never shows it.
     */
    private static final List<String> BUTTON_LIST_ADDNEW = Arrays.asList("bar_save", "bar_submit", SHOWHISTORYBILL, BAR_CLOSE),
            BUTTON_LIST_SAVE = Arrays.asList(BAR_MODIFY, "bar_submit", BAR_DEL, SHOWHISTORYBILL, BAR_CLOSE),
            BUTTON_LIST_TOBE_RESUBMITTED = Arrays.asList(BAR_MODIFY, "bar_submit", BAR_VIEWFLOWCHART, SHOWHISTORYBILL, BAR_CLOSE),
            BUTTON_LIST_TOBE_RESUBMITTED_TO_MODIFY = Arrays.asList("bar_save", "bar_submit", BAR_CLOSE),
            BUTTON_LIST_TOBE_SUBMITTED = Arrays.asList("bar_unsubmit", BAR_VIEWFLOWCHART, SHOWHISTORYBILL, BAR_CLOSE),
            BUTTON_LIST_AUDIT_COMMON = Arrays.asList(BAR_VIEWFLOWCHART, SHOWHISTORYBILL, BAR_CLOSE),

            BUTTON_LIST_ALL = Arrays.asList(BAR_MODIFY, "bar_save", "bar_submit", "bar_unsubmit", BAR_DEL, BAR_CLOSE
                    , BAR_TERMINATION, BAR_VIEWFLOWCHART, SHOWHISTORYBILL);

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        setButtonVisible();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs event) {
        super.afterDoOperation(event);
        String operateKey = event.getOperateKey();
        // The close operation leaves the toolbar as it is, since the form is going away.
        if ("close".equals(operateKey)) {
            return;
        }
        OperationResult operationResult = event.getOperationResult();
        // A failed or missing result leaves the buttons unchanged, so a rejected save keeps the
        // edit set.
        if (null != operationResult && operationResult.isSuccess()) {
            // 从修改转为查看状态要刷新按钮
            if (TransferCommonUtil.isModifyToView(operateKey)) {
                setButtonVisible();
            }
        }
    }

    /**
     * 设置按钮显隐
     */
    private void setButtonVisible() {
        setAllButtonInvisible(BUTTON_LIST_ALL);
        // 处理主单据状态
        transferBillStatusHandle();
    }

    /**
     * 处理主单据状态
     */
    private void transferBillStatusHandle() {
        //主单状态
        String transferBillStatus = getTransferBillStatus();
        // Worked case: status "A" on a form opened in edit mode hides all nine buttons, then shows
        // save, submit, history and close. Any status not listed here, including the "LD" default
        // used for other forms, leaves every button hidden.
        switch (transferBillStatus) {
            case "A":
                // 保存态
                setTransferAuditSaveButtonVisibility();
                break;
            case "B":
                // 待提交
                setTransferAuditSubmitButtonVisibility();
                break;
            case "D":
                // 工作流审核中
                setTransferAuditAuditingButtonVisibility();
                break;
            case "E":
                // 驳回
                setTransferAuditRejectButtonVisibility();
                break;
            case "F":
                // 已废弃
                setTransferAuditAbandonVisibility();
                // Only the abandoned and audited statuses drop the flowchart button for bills
                // without a workflow. The auditing and rejected statuses keep it whatever
                // isexistsworkflow holds.
                setViewFlowChart();
                break;
            case "C":
                // 审核通过
                setTransferAuditAuditedButtonVisibility();
                break;
            case "G":
                // 待重新提交
                setTransferAuditToResubmitButtonVisibility();
                break;
            default:
                break;
        }
    }

    /**
     * 审核通过状态
     */
    private void setTransferAuditAuditedButtonVisibility() {
        setAllButtonVisible(BUTTON_LIST_AUDIT_COMMON);
        setViewFlowChart();
    }

    /**
     * 查看工作流图
     */
    private void setViewFlowChart() {
        // 非工作流单据隐藏查看流程图
        boolean isExistWorkFlow = (boolean) getModel().getValue("isexistsworkflow");
        // This runs after the common list has made the button visible, so it can only hide it,
        // never add it back.
        if (!isExistWorkFlow) {
            getView().setVisible(Boolean.FALSE, BAR_VIEWFLOWCHART);
        }
    }

    /**
     * 已废弃状态
     */
    private void setTransferAuditAbandonVisibility() {
        setAllButtonVisible(BUTTON_LIST_AUDIT_COMMON);
    }

    /**
     * 审核驳回状态
     */
    private void setTransferAuditRejectButtonVisibility() {
        setAllButtonVisible(BUTTON_LIST_AUDIT_COMMON);
    }

    /**
     * 工作流审核中状态
     */
    private void setTransferAuditAuditingButtonVisibility() {
        setAllButtonVisible(BUTTON_LIST_AUDIT_COMMON);
    }

    /**
     * 待重新提交状态
     */
    private void setTransferAuditToResubmitButtonVisibility() {
        OperationStatus formStatus = getView().getFormShowParameter().getStatus();
        // Read-only view gets modify, submit and flowchart. Any other open mode means the bill is
        // being edited, so save and submit replace them and history is not offered.
        if (OperationStatus.VIEW == formStatus) {
            setAllButtonVisible(BUTTON_LIST_TOBE_RESUBMITTED);
        } else {
            setAllButtonVisible(BUTTON_LIST_TOBE_RESUBMITTED_TO_MODIFY);
        }
    }

    /**
     * 待提交状态
     */
    private void setTransferAuditSubmitButtonVisibility() {
        setAllButtonVisible(BUTTON_LIST_TOBE_SUBMITTED);
    }

    /**
     * 保存状态
     */
    private void setTransferAuditSaveButtonVisibility() {
        OperationStatus formStatus = getView().getFormShowParameter().getStatus();
        // A saved bill viewed read-only offers modify and delete. Opened in any other mode, new or
        // edit, it offers save instead.
        if (OperationStatus.VIEW == formStatus) {
            setAllButtonVisible(BUTTON_LIST_SAVE);
        } else {
            setAllButtonVisible(BUTTON_LIST_ADDNEW);
        }
    }

    /**
     * 根据菜单标识和发起人判断当前用户是否为发起人
     */
    private boolean isOriginator() {
        FormShowParameter param = this.getView().getFormShowParameter();
        Map<String, Object> customParams = param.getCustomParams();
        String menuflag = (String) customParams.get("menuflag");
        String originator = (String) getModel().getValue("originator");
        return TransferCommonUtil.isOriginator(menuflag, originator);
    }

    /**
     * 单据状态
     */
    protected String getTransferBillStatus() {
        // Other form ids get "LD", which matches no case in transferBillStatusHandle, so every
        // button stays hidden.
        String formId = this.getView().getFormShowParameter().getFormId();
        String transferBillStatus = "LD";
        if ("hdm_mytransferbill".equals(formId) || "hdm_mytransferbill_v2".equals(formId)) {
            transferBillStatus = (String) getModel().getValue("billstatus");
        }
        return transferBillStatus;
    }

    private void setAllButtonInvisible(List<String> buttonList) {
        buttonList.forEach(r -> getView().setVisible(Boolean.FALSE, r));
    }

    private void setAllButtonVisible(List<String> buttonList) {
        buttonList.forEach(r -> getView().setVisible(Boolean.TRUE, r));
    }


}
