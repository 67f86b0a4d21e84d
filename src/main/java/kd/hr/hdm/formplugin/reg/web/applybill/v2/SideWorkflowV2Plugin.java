/*
 * Controls what the side workflow panel of a registration bill shows and whether the bill can be
 * edited, then keeps the approval record control pointed at the right bill. After data binds,
 * setWorkflowVisible runs its checks in a fixed order. First it sets panel visibility from the
 * open status. Then it enables fields when a businessKey parameter is present. Last, it locks
 * fields and hides the header when a task definition key is present. After operations, refresh
 * and submit point the approval record control at the bill's primary key.
 */
package kd.hr.hdm.formplugin.reg.web.applybill.v2;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.workflow.component.ApprovalRecord;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.sdk.hr.hdm.common.enums.reg.RegBillStatusEnum;

public final class SideWorkflowV2Plugin extends HRCoreBaseBillEdit {
    private static final String RIGHTMAIN_PANEL = "rightmainpanel";
    private static final String TITLEPANEL_FLEX = "titlepanelflex";
    private static final String PANEL_HEAD = "panelhead";
    private static final String HEAD_IMAGEAP = "imageap";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setWorkflowVisible();
    }

    /**
     * 工作流控制可见：有保存过至少有id
     */
    private void setWorkflowVisible() {
        // The panel is hidden first so that a new, unsaved bill (ADDNEW) keeps it hidden; any
        // other open status, such as view or edit, shows it.
        getView().setVisible(Boolean.FALSE, RIGHTMAIN_PANEL);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (!OperationStatus.ADDNEW.equals(status)) {
            getView().setVisible(Boolean.TRUE, RIGHTMAIN_PANEL);
        }

        //业务待办打开时可编辑
        String bizKey = (String) getView().getFormShowParameter().getCustomParam("businessKey");
        if (!HRStringUtils.isEmpty(bizKey)) {
            this.getView().setEnable(Boolean.TRUE, "person", "effectdate", "regcategory", "comment");
        }


        //代办处理
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // This check must run after the businessKey step: when both parameters are present and the
        // status is neither waiting-resubmit nor abandoned, the disable below overrides the enable
        // above.
        if (null != customParams && !customParams.isEmpty()) {
            // Both spellings of the task key are accepted, and either one triggers the lock.
            if (null != customParams.get("taskdefinitionkey") || null != customParams.get("taskDefinitionKey")) {
                  String billStatus = this.getModel().getDataEntity().getString("billstatus");
                  if (!RegBillStatusEnum.WAITRESUBMIT.getCode().equals(billStatus) && !RegBillStatusEnum.ABANDONED.getCode().equals(billStatus)) {
                      this.getView().setVisible(Boolean.FALSE, RIGHTMAIN_PANEL, TITLEPANEL_FLEX, PANEL_HEAD, HEAD_IMAGEAP);//隐藏标题栏图像等
                      this.getView().setEnable(Boolean.FALSE, "person", "effectdate", "regcategory", "comment");
                  }
            }
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String operateKey = e.getOperateKey();
        switch (operateKey) {
            case "refresh":
            case "submit":
                refreshWFRecord();
                break;
            default:
        }
    }

    /**
     * 刷新工作流记录
     */
    private void refreshWFRecord() {
        String id = getId();
        ApprovalRecord approvalRecord = (ApprovalRecord) this.getControl("approvalrecordap");
        if (null != approvalRecord) {
            // getId returns an empty string when the bill has no primary key, so the control falls
            // back to "0".
            approvalRecord.setBusinessKey(HRStringUtils.isEmpty(id) ? "0" : id);
        }
    }

    private String getId() {
        BillShowParameter param = (BillShowParameter)this.getView().getFormShowParameter();
        Object id = param.getPkId();
        // A bill with no primary key yields an empty string; otherwise the result is the key's
        // string form.
        if(null == id) {
            return "";
        }
        return param.getPkId().toString();
    }
}
