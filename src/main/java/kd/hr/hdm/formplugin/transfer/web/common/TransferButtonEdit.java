/*
 * Decides which toolbar buttons a transfer bill form shows. The decision runs once after the data
 * is bound. It runs again after an operation succeeds whose key TransferCommonUtil.isModifyToView
 * accepts. Each run first hides every button in BUTTON_LIST_ALL, then shows one fixed list. The
 * list is chosen from the "originator" field, the status field that belongs to the current form
 * id, the form's operation status and whether the current user is the originator. Because lists
 * only ever switch buttons on, the full hide must come first. setViewFlowChart runs last so it can
 * hide the flowchart button again.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.sdk.hr.hdm.common.enums.transfer.TransferOriginatorEnum;

/**
 * @Description 调动按钮状态
 */

public final class TransferButtonEdit extends HRCoreBaseBillEdit {

    /**
     * Shown for a draft (status "A") when the form is not in VIEW status. Every list is applied on
     * top of a full hide, so any button left out of a list stays hidden.
     */
    private static final List<String> BUTTON_LIST_ADDNEW = Arrays.asList("bar_save","donothing_close");
    /**
     * 调动单未送审保存态按钮
     */
    private static final List<String> BUTTON_LIST_SAVE = Arrays.asList("bar_modify","bar_submit","bar_submiteffect","donothing_close");
    /**
     * 调动单未送审编辑新态按钮
     */
    private static final List<String> BUTTON_LIST_TOBE_SUBMIT_EDIT = Arrays.asList("bar_save","bar_submit","donothing_close");
    /**
     * 调动单未送审修改态按钮
     */
    private static final List<String> BUTTON_LIST_TOBE_SUBMIT = Arrays.asList("bar_modify","bar_submit","donothing_close");
    /**
     * 调动流程中（发起人）按钮
     */
    private static final List<String> BUTTON_LIST_SUBMIT_INITIATIVE = Arrays.asList("bar_unsubmit","bar_termination","bar_viewflowchart","donothing_close");
    /**
     * 调动流程中（被动方）按钮
     */
    private static final List<String> BUTTON_LIST_IN_SUBMIT_PASSIVE = Arrays.asList("bar_termination","bar_viewflowchart","donothing_close");
    /**
     * 调动单已审核-待生效按钮
     */
    private static final List<String> BUTTON_LIST_AUDIED_TO_EFFECT = Arrays.asList("bar_termination","bar_viewflowchart","donothing_close","bar_confirm");
    /**
     * 调动单已审核-未生效按钮
     */
    private static final List<String> BUTTON_LIST_AUDIED= Arrays.asList("bar_termination","bar_viewflowchart","donothing_close");
    /**
     * 待审核（发起人）按钮
     */
    private static final List<String> BUTTON_LIST_AUDITING_INITIATIVE = Arrays.asList("bar_termination","bar_viewflowchart","donothing_close","bar_unsubmit");
    /**
     * 待审核（被动方）按钮
     */
    private static final List<String> BUTTON_LIST_AUDITING_PASSIVE = Arrays.asList("bar_termination","bar_viewflowchart","donothing_close");

    /**
     * 已驳回，已终止，审核终止按钮
     */
    private static final List<String> BUTTON_LIST_FINISH = Arrays.asList("bar_viewflowchart","donothing_close");

    /**
     * 所有 按钮
     */
    private static final List<String> BUTTON_LIST_ALL = Arrays.asList("bar_modify","bar_save","bar_submit","bar_submiteffect","bar_unsubmit","donothing_close","bar_termination","bar_viewflowchart","bar_confirm");

    /**
     * 我的调动申请
     */
    private static final List<String> BUTTON_LIST_MY = Arrays.asList("bar_viewflowchart","donothing_close");

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // Runs after super so that the "originator" and status fields it reads already hold the
        // bound data.
        setButtonVisible();
    }

    /**
     * 设置按钮显示隐藏
     */
    private void setButtonVisible() {
        //先隐藏所有按钮，再根据具体情况展示
        setAllButtonInvisible();

        //我的调动
        if (HRStringUtils.equals(TransferOriginatorEnum.MY.getOriginator(),(String) this.getModel().getValue("originator"))) {
            // A bill whose originator matches TransferOriginatorEnum.MY only ever gets flowchart
            // and close, whatever its status.
            setAllButtonVisible(BUTTON_LIST_MY);
        } else {
            this.transferBillStatusHandle();
        }
    }

    private void transferBillStatusHandle() {
        // Forms other than the four known transfer forms get "LD". That value matches no case, so
        // every button stays hidden.
        String transferBillStatus = this.getTransferBillStatus();
        // The status comes straight from the model, so a null value makes this switch throw
        // NullPointerException.
        switch (transferBillStatus) {
            case "A":
                setTransferAuditSaveButtonVisibility();
                break;
            case "B":
                setTransferAuditSubmitButtonVisibility();
                break;
            case "D":
                setTransferAuditAuditingButtonVisibility();
                break;
            case "E":
                setTransferAuditRejectButtonVisibility();
                break;
            case "F":
                setTransferAuditAbandonVisibility();
                // 流程单是否存在参数
                this.setViewFlowChart();
                break;
            case "C":
                this.setTransferAuditAuditedButtonVisibility();
                break;
            case "G":
                this.setTransferAuditToResubmitButtonVisibility();
                break;
            // Any status without a case here leaves every button hidden.
            default: break;
        }
    }

    /**
     * 调动-已审核
     */
    private void setTransferAuditAuditedButtonVisibility() {
        //未生效状态（新增、调动任务进行中、调动任务已逾期）
        String transferStatus = (String) this.getModel().getValue("transferstatus");
        // "4" adds bar_confirm on top of the buttons that "1" gets. Any other value, null
        // included, falls to the finish list.
        if ("4".equals(transferStatus)) {
            setAllButtonVisible(BUTTON_LIST_AUDIED_TO_EFFECT);
        } else if ("1".equals(transferStatus)) {
            setAllButtonVisible(BUTTON_LIST_AUDIED);
        } else {
            //已生效，调动已终止，调动任务已完成
            setAllButtonVisible(BUTTON_LIST_FINISH);
        }
        // Must follow the list above, because it can only hide the flowchart button that the list
        // just showed.
        this.setViewFlowChart();
    }

    private void setViewFlowChart() {
        // The cast unboxes the field, so "isexistsworkflow" must hold a non-null Boolean here.
        boolean isExistWorkFlow = (boolean) this.getModel().getValue("isexistsworkflow");
        if (!isExistWorkFlow) {
            // Only hides the button and never shows it. The earlier full hide and the chosen list
            // decide whether it is visible at all.
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_viewflowchart"});
        }
    }

    /**
     * 调动-审核终止
     */
    private void setTransferAuditAbandonVisibility() {
        setAllButtonVisible(BUTTON_LIST_FINISH);
    }

    /**
     * 调动-已驳回
     */
    private void setTransferAuditRejectButtonVisibility() {
        setAllButtonVisible(BUTTON_LIST_FINISH);
    }

    /**
     * 调动-待审核
     */
    private void setTransferAuditAuditingButtonVisibility() {
        // The originator additionally gets bar_unsubmit. The other party gets termination,
        // flowchart and close only.
        if (this.isOriginator()){
            setAllButtonVisible(BUTTON_LIST_AUDITING_INITIATIVE);
        } else {
            setAllButtonVisible(BUTTON_LIST_AUDITING_PASSIVE);
        }
    }

    /**
     * 调动-已撤销-调动单修改
     */
    private void setTransferAuditToResubmitButtonVisibility() {
        FormShowParameter param = this.getView().getFormShowParameter();
        OperationStatus formStatus = param.getStatus();
        // VIEW status offers bar_modify to enter editing. Any other status offers bar_save
        // instead.
        if (OperationStatus.VIEW == formStatus) {
            setAllButtonVisible(BUTTON_LIST_TOBE_SUBMIT);
        } else {
            setAllButtonVisible(BUTTON_LIST_TOBE_SUBMIT_EDIT);
        }
    }

    /**
     * 调动-调动流程中
     */
    private void setTransferAuditSubmitButtonVisibility() {
        if (this.isOriginator()) {
            setAllButtonVisible(BUTTON_LIST_SUBMIT_INITIATIVE);
        } else {
            setAllButtonVisible(BUTTON_LIST_IN_SUBMIT_PASSIVE);
        }
    }

    /**
     * 调动草稿
     */
    private void setTransferAuditSaveButtonVisibility(){
        FormShowParameter param = this.getView().getFormShowParameter();
        OperationStatus formStatus = param.getStatus();
        // A draft in VIEW status gets modify, submit and submit-effect. In any other status it
        // only gets save and close.
        if (OperationStatus.VIEW == formStatus) {
            setAllButtonVisible(BUTTON_LIST_SAVE);
        } else {
            setAllButtonVisible(BUTTON_LIST_ADDNEW);
        }

    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs event) {
        super.afterDoOperation(event);
        String operateKey = event.getOperateKey();
        // No refresh is done after a close operation.
        if ("close".equals(operateKey)) {
            return;
        }
        OperationResult operationResult = event.getOperationResult();
        // The refresh needs a non-null, successful result and a key that isModifyToView accepts.
        // setButtonVisible hides everything again first, so the result does not depend on what was
        // visible before.
        if (null != operationResult && operationResult.isSuccess() && TransferCommonUtil.isModifyToView(operateKey)) {
            setButtonVisible();
        }
    }

    /**
     * 当前人是否为调动方
     * @return  true为调动方，false为被动方
     */
    private boolean isOriginator() {
        FormShowParameter param = this.getView().getFormShowParameter();
        Map<String, Object> customParams = param.getCustomParams();
        // The menu flag passed by the opener takes priority. When it is empty, it is worked out
        // from the view by TransferCommonUtil.getMenuflagStr.
        String menuflag = (String) customParams.get("menuflag");
        if (ObjectUtils.isEmpty(menuflag)) {
            menuflag = TransferCommonUtil.getMenuflagStr(this.getView());
        }

        String originator = (String) this.getModel().getValue("originator");
        // The decision itself is delegated: the menu flag and the originator value together
        // determine the result.
        return TransferCommonUtil.isOriginator(menuflag,originator);
    }

    /**
     * 获得调动单审核状态
     * @return 审核状态
     */
    protected String getTransferBillStatus(){
        String formId = this.getView().getFormShowParameter().getFormId();
        String transferBillStatus = "LD";
        // Transfer-in bills read "transferinstatus" and transfer-out bills read
        // "transferoutstatus". Both apply forms read "billstatus".
        if ("hdm_transferinbill".equals(formId)){
            transferBillStatus = (String)this.getModel().getValue("transferinstatus");
        } else if ("hdm_transferoutbill".equals(formId)){
            transferBillStatus = (String)this.getModel().getValue("transferoutstatus");
        } else if ("hdm_transferapply".equals(formId)) {
            transferBillStatus = (String)this.getModel().getValue("billstatus");
        } else if ("hdm_transferapply_v2".equals(formId)) {
            transferBillStatus = (String)this.getModel().getValue("billstatus");
        }
        return transferBillStatus;

    }

    /**隐藏所有按钮*/
    private void setAllButtonInvisible() {
        // BUTTON_LIST_ALL holds every key used by the other lists. A key missing from it would
        // keep its old visibility when the buttons are refreshed after an operation.
        BUTTON_LIST_ALL.forEach(button -> this.getView().setVisible(Boolean.FALSE, new String[]{button}));
    }

    /**显示所传入list中的按钮*/
    private void setAllButtonVisible(List<String> buttonList) {
        // Only switches buttons on. Buttons outside the list keep whatever state
        // setAllButtonInvisible left them in.
        buttonList.forEach(button -> this.getView().setVisible(Boolean.TRUE, new String[]{button}));
    }
}
