/*
 * Shows one transfer detail bill. Before binding, it fills the target labels from the selected
 * company, org, position, location and job, and hides both edit panels in view mode. After a
 * successful "modify", it may reset billstatus when opened from wftask, shows or hides the panels
 * by billstatus, switches to edit status, refreshes and enables target fields. A "refresh" whose
 * result is missing or unsuccessful hides the panels unless the form is adding new data.
 */
package kd.hr.hdm.formplugin.transfer.web.batch;

import java.util.EventObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.util.ObjectUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 调动明细单
 */
public final class EntryDetailViewEdit extends HRCoreBaseBillEdit {

    @Override
    public void beforeBindData(EventObject arg) {
        super.beforeBindData(arg);
        setLabelWhenOut();
        // The cast requires the form to have been opened with a BillShowParameter.
        BillOperationStatus status = ((BillShowParameter) this.getView().getFormShowParameter()).getBillStatus();

        if (status.equals(BillOperationStatus.VIEW)) {
            this.getView().setVisible(Boolean.FALSE, "transferineditpanel", "transferouteditpanel");
        }
    }

    /**
     * 调动信息标签赋值
     */
    private void setLabelWhenOut() {
        setOutAfterTransferInfo();
    }

    private void setOutAfterTransferInfo() {
        String value = (String) getModel().getValue("originator");
        // Value "1" routes to setProposedTransferIn, which sets no labels; every other value,
        // including null, fills the labels through setTransferIn.
        if ("1".equals(value)) {
            setProposedTransferIn();
        } else if ("2".equals(value)) {
            setTransferIn();
        } else {
            setTransferIn();
        }
    }

    private void setTransferIn() {
        //set 拟调信息
        setLabelText("lblcompanytarget", "acompany");
        setLabelText("lbladminorgtarget", "aorg");
        setLabelText("lblpositiontarget", "aposition");
        setLabelText("lbllocaltiontarget", "abaselocation");
        setLabelText("lblajobtarget", "ajob");
    }

    private void setProposedTransferIn() {

    }

    /**
     * An empty value shows "-", while a value whose name is empty leaves the label text as it was.
     */
    private void setLabelText(String labelName, String propertyName) {
        Label lblsource = (Label) this.getView().getControl(labelName);
        DynamicObject dy = (DynamicObject) this.getModel().getValue(propertyName);

        if (!ObjectUtils.isEmpty(dy)) {
            if (StringUtils.isNotEmpty(dy.getString("name"))) {
                lblsource.setText(dy.getString("name"));
            }
        } else {
            lblsource.setText("-");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs arg) {
        super.afterDoOperation(arg);
        String operateKey = arg.getOperateKey();
        OperationResult operationResult = arg.getOperationResult();
        // A null result is handled like a failure and falls through to the else branch.
        if (null != operationResult && operationResult.isSuccess()) {
            if ("modify".equals(operateKey)) {
                // billstatus is reset before setEditPlaneVisible reads it, so the panel choice
                // sees the new value.
                changeStatusFromWFAudit();
                setEditPlaneVisible();
                getView().setStatus(OperationStatus.EDIT);

                // Status is set to EDIT before updateView, so the refresh renders in edit mode,
                // and the fields are enabled afterwards.
                getView().updateView();
                // 编辑时启用相关字段
                setEnable();
            }
        } else {
            FormShowParameter param = this.getView().getFormShowParameter();
            OperationStatus status = param.getStatus();
            // Forms in add-new status keep their panels after a refresh.
            if ("refresh".equals(operateKey) && !OperationStatus.ADDNEW.equals(status)) {
                this.getView().setVisible(Boolean.FALSE, "transferineditpanel", "transferouteditpanel");
            }
        }
    }

    private void changeStatusFromWFAudit() {
        String appId = this.getView().getFormShowParameter().getAppId();
        if ("wftask".equals(appId)) {
            getModel().setValue("billstatus", "A");
        }
    }

    private void setEditPlaneVisible() {
        String billStatus = (String) getModel().getValue("billstatus");

        // Only "A" or "G" shows the panels; any other value, including null, hides them.
        if ("A".equals(billStatus) || "G".equals(billStatus)) {
            this.getView().setVisible(Boolean.TRUE, "transferineditpanel", "transferouteditpanel");
        } else {
            this.getView().setVisible(Boolean.FALSE, "transferineditpanel", "transferouteditpanel");
        }
    }

    private void setEnable() {
        // No row index is passed, unlike the row-level locking in EntryCommonEdit.
        this.getView().setEnable(Boolean.TRUE, "acompany", "aposition",
                "aorg", "abaselocation", "ba_su_superior");
    }

}
