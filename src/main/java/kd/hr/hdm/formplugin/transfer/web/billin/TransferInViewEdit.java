/*
 * View/edit plugin for the transfer-in bill that decides whether the transfer-in and transfer-out
 * edit panels show and fills the target labels from the model. Before binding it hides both panels
 * for a viewed bill, writes the company, admin org, position, workplace and job labels, and then
 * applies the form-status rules, which may show the transfer-in panel again. After a successful
 * modify it reapplies the edit rules and switches the form to edit.
 */
package kd.hr.hdm.formplugin.transfer.web.billin;

import java.util.EventObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.util.ObjectUtils;

import org.apache.commons.lang3.StringUtils;

public final class TransferInViewEdit extends HRCoreBaseBillEdit {

    /**
     * 加载数据前
     */
    @Override
    public void beforeBindData(EventObject arg) {
        super.beforeBindData(arg);
        BillOperationStatus billStatus = ((BillShowParameter) this.getView().getFormShowParameter()).getBillStatus();
        if (billStatus.equals(BillOperationStatus.VIEW)) {
            this.getView().setVisible(Boolean.FALSE, "transferineditpanel", "transferouteditpanel");
        }
        // The label and panel steps run after the view-status hiding above, so setPlaneVisible
        // decides the final panel visibility.
        this.setLabelWhenIn();
        this.setPlaneVisible();
    }

    private void setLabelWhenIn() {
        this.setInAfterTransferInfo();
    }


    private void setInAfterTransferInfo() {
        this.setActualTransferIn();
    }

    private void setActualTransferIn() {
        setLabelText("lblcompanytarget","arealitycompany");
        setLabelText("lbladminorgtarget","ba_po_adminorg");
        setLabelText("lblpositiontarget","ba_po_position");
        setLabelText("lbllocaltiontarget","ba_po_workplace");
        setLabelText("lblajobtarget","ba_po_job");

    }

    /**
     * An empty value shows "-". A value whose name is empty leaves the label text as it was.
     */
    private void setLabelText(String labelName, String propertyName){
        Label lblsource = (Label)this.getView().getControl(labelName);
        DynamicObject dy = (DynamicObject)this.getModel().getValue(propertyName);
        if(ObjectUtils.isEmpty(dy)){
            lblsource.setText("-");
        }
        else if(StringUtils.isNotEmpty(dy.getString("name"))){
            lblsource.setText(dy.getString("name"));
        }
    }

    private void setPlaneVisible() {
        OperationStatus formStatus = this.getView().getFormShowParameter().getStatus();
        switch (formStatus) {
            //编辑页面
            case EDIT: {
                this.setEditPlaneVisible();
                break;
            }
            //查看页面
            case VIEW: {
                this.setViewPlaneVisible();
                break;
            }
            // Any status other than edit or view, such as add new, shows the transfer-in panel
            // without checking the transfer status.
            default: {
                this.getView().setVisible(Boolean.TRUE, "transferineditpanel");
            }
        }
    }

    /**
     * 操作后
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs arg) {
        super.afterDoOperation(arg);
        String operateKey = arg.getOperateKey();
        OperationResult operationResult = arg.getOperationResult();
        // Only a successful modify operation turns the page into edit mode; other operations and
        // failed results leave the layout unchanged.
        if (null != operationResult && operationResult.isSuccess() && "modify".equals(operateKey)) {
            this.setEditPlaneVisible();
            getView().setStatus(OperationStatus.EDIT);
            //原岗位是否有值，有值变灰
            DynamicObject apositionDy = (DynamicObject) this.getModel().getValue("aposition");
            //如果非空，则职位字段置为不可用
            if (null != apositionDy) {
                this.getView().setEnable(Boolean.FALSE, "ajob");
            }
            // Refreshes the view after the status, visibility and enable changes above.
            this.getView().updateView();
        }
    }

    private void setEditPlaneVisible() {
        //调入状态
        String transferInStatus = (String) getModel().getValue("transferinstatus");
        //调入状态为A或G时显示编辑面板
        if ("A".equals(transferInStatus) || "G".equals(transferInStatus)) {
            this.getView().setVisible(Boolean.TRUE, "transferineditpanel", "transferouteditpanel");
        } else {
            this.getView().setVisible(Boolean.FALSE, "transferineditpanel", "transferouteditpanel");
        }

    }

    /**
     * 如果是查看单据状态，如果只是已调入的，需要开启
     */
    private void setViewPlaneVisible() {
        //调动状态
        String transferStatus = (String) getModel().getValue("transferstatus");
        // Any other transferstatus leaves the panels as beforeBindData set them.
        if ("2".equals(transferStatus)) {
            this.getView().setVisible(Boolean.TRUE, "transferineditpanel");
        }
    }


}
