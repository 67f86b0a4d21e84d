/*
 * Shows or hides the workflow side panel and header of a bill form, and keeps the approval record
 * control pointed at the right bill. After data binding, setWorkflowVisible runs a fixed sequence
 * of checks on the show parameters and the bill status: each later check can undo what an earlier
 * one set. After operations, afterDoOperation resets the approval record's business key. A refresh
 * sets it to the bill's primary key, or to "0" for an unsaved bill. A submit always sets it to
 * "0".
 */
package kd.hr.hdm.formplugin.reg.web.applybill;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.workflow.component.ApprovalRecord;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.sdk.hr.hdm.common.enums.reg.RegBillStatusEnum;

public final class SideWorkflowPlugin extends HRCoreBaseBillEdit {

    /*流程侧边栏及表头相关控件*/
    private static final String RIGHTMAIN_PANEL = "rightmainpanel";
    private static final String TITLEPANEL_FLEX = "titlepanelflex";
    private static final String PANEL_HEAD = "panelhead";
    private static final String HEAD_IMAGEAP = "imageap";


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setWorkflowVisible();
    }

    private void setWorkflowVisible() {
        // Hidden first so that a new bill (ADDNEW) never shows the side panel. The branch below
        // only turns it back on for existing bills not opened with showway "hstc".
        getView().setVisible(Boolean.FALSE, RIGHTMAIN_PANEL);
        // 非新增状态时显示流程侧边栏
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (!OperationStatus.ADDNEW.equals(status)) {
            // 是否由入离调转界面打开
            boolean isOpenedFromHstc = "hstc".equals(getView().getFormShowParameter().getCustomParam("showway"));
            if (isOpenedFromHstc) {
                getView().setVisible(Boolean.FALSE, RIGHTMAIN_PANEL);
            } else {
                getView().setVisible(Boolean.TRUE, RIGHTMAIN_PANEL);
            }

        }
        // 带有业务主键时启用字段
        String bizKey = (String) getView().getFormShowParameter().getCustomParam("businessKey");
        // Only a non-empty businessKey enables the four fields. Without one, their enabled state
        // is left as the form defines it.
        if (!HRStringUtils.isEmpty(bizKey)) {
            getView().setEnable(Boolean.TRUE, "person", "effectdate", "regcategory", "comment");
        }
        // 由流程任务打开且单据非待重新提交、已废弃时，隐藏侧边栏与表头并禁用字段
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        // Either spelling of the task key triggers this block, and it runs last, so it overrides
        // the steps above. Example: a bill opened with both businessKey and taskDefinitionKey, in
        // a status other than waiting-resubmit or abandoned, has its fields enabled by the
        // previous step and then disabled here, with the side panel hidden again.
        if (null != customParams && !customParams.isEmpty() && (null != customParams.get("taskdefinitionkey") || null != customParams.get("taskDefinitionKey"))) {
            String billStatus = getModel().getDataEntity().getString("billstatus");
            if (!RegBillStatusEnum.WAITRESUBMIT.getCode().equals(billStatus) && !RegBillStatusEnum.ABANDONED.getCode().equals(billStatus)) {
                getView().setVisible(Boolean.FALSE, RIGHTMAIN_PANEL, TITLEPANEL_FLEX, PANEL_HEAD, HEAD_IMAGEAP);
                getView().setEnable(Boolean.FALSE, "person", "effectdate", "regcategory", "comment");
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String operateKey = e.getOperateKey();
        // A null operate key would make this string switch throw a NullPointerException.
        switch (operateKey) {
            case "refresh":
                refreshWFRecord();
                break;
            case "submit":
                //提交后重置审批记录的业务主键
                ApprovalRecord approvalRecord = (ApprovalRecord) this.getControl("approvalrecordap");
                if (null != approvalRecord) {
                    approvalRecord.setBusinessKey("0");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 流程意见刷新控件
     */
    private void refreshWFRecord() {
        String id = getId();
        ApprovalRecord approvalRecord = (ApprovalRecord) this.getControl("approvalrecordap");
        if (null != approvalRecord) {
            // An unsaved bill has no primary key, so getId returns "" and the key falls back to
            // "0".
            approvalRecord.setBusinessKey(HRStringUtils.isEmpty(id) ? "0" : id);
        }
    }

    /**
     * Returns the bill's primary key as text, or "" when there is none. It casts the show
     * parameter to BillShowParameter, so it relies on the form being opened as a bill.
     */
    private String getId() {
        BillShowParameter param = (BillShowParameter) getView().getFormShowParameter();
        Object id = param.getPkId();
        if (null == id) {
            return "";
        }
        return param.getPkId().toString();
    }

}
