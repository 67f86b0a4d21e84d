/*
 * Prepares the transfer bill as seen by an organization leader. Before data is bound, it fills
 * five target labels from the bill's actual transfer-in fields and decides which of the
 * transfer-in and transfer-out edit panels are shown. Panel visibility depends on the form's open
 * status together with the transferinstatus or transferstatus field. A successful modify operation
 * switches the form to edit mode and recomputes the panels.
 */
package kd.hr.hdm.formplugin.transfer.web.mytransfer;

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

/**
 * @description 组织领导视图
 */
public final class MyTransferOrgLeaderViewEdit extends HRCoreBaseBillEdit {
    @Override
    public void beforeBindData(EventObject arg) {
        super.beforeBindData(arg);
        //只读
        BillOperationStatus billStatus = ((BillShowParameter) this.getView().getFormShowParameter()).getBillStatus();
        if (billStatus.equals(BillOperationStatus.VIEW)) {
            getView().setVisible(Boolean.FALSE, "transferineditpanel", "transferouteditpanel");
        }
        //设置转入转出栏位
        setLabelWhenIn();

        //设置面板可见性
        setPlaneVisible();

    }

    /**
     * 转入 和调动后
     */
    private void setLabelWhenIn() {
        //设置转入调岗后信息
        setInAfterTransferInfo();
    }

    /**
     * 转入前后
     */
    private void setInAfterTransferInfo() {
        //实际调入信息
        setActualTransferIn();
    }


    /**
     * 实际转入
     */
    private void setActualTransferIn() {
        setLabelText("lblcompanytarget", "arealitycompany");
        setLabelText("lbladminorgtarget", "ba_po_adminorg");
        setLabelText("lblpositiontarget", "ba_po_position");
        setLabelText("lbllocaltiontarget", "ba_po_workplace");
        setLabelText("lblajobtarget", "ba_po_job");
    }

    /**
     * 设置名称
     */
    private void setLabelText(String labelName, String propertyName) {
        Label lblsource = (Label) this.getView().getControl(labelName);
        DynamicObject dy = (DynamicObject) this.getModel().getValue(propertyName);
        // An empty value writes "-", while a value with an empty name leaves the label text as the
        // form had it.
        if (!ObjectUtils.isEmpty(dy)) {
            if (StringUtils.isNotEmpty(dy.getString("name"))) {
                lblsource.setText(dy.getString("name"));
            }
        } else {
            lblsource.setText("-");
        }
    }


    /**
     * 处理面板可见性
     */
    private void setPlaneVisible() {
        OperationStatus formStatus = getView().getFormShowParameter().getStatus();
        // Worked case: opened read-only with transferstatus "2", only the transfer-in panel is
        // shown. Opened in any mode other than edit or view, such as new, the transfer-in panel is
        // shown without looking at any status field.
        switch (formStatus) {
            case EDIT:
                //调入信息可编辑态
                this.setEditPlaneVisible();
                break;
            case VIEW:
                //调入信息查看态
                this.setViewPlaneVisible();
                break;
            default:
                //调入信息可编辑态
                getView().setVisible(Boolean.TRUE, "transferineditpanel");
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs arg) {
        super.afterDoOperation(arg);
        String operateKey = arg.getOperateKey();
        OperationResult operationResult = arg.getOperationResult();
        if (null != operationResult && operationResult.isSuccess()) {
            //修改后转入转出可编辑
            if ("modify".equals(operateKey)) {
                //改为编辑态
                this.setEditPlaneVisible();
                // Panels are set before the status change, and updateView then refreshes the view
                // in edit mode.
                getView().setStatus(OperationStatus.EDIT);
                getView().updateView();
            }
        }
    }

    /**
     * 转入转出可编辑
     */
    private void setEditPlaneVisible() {
        String transferInStatus = (String) this.getModel().getValue("transferinstatus");
        //保存、待重新提交时转入转出面板可见
        if ("A".equals(transferInStatus) || "G".equals(transferInStatus)) {
            getView().setVisible(Boolean.TRUE, "transferineditpanel", "transferouteditpanel");
        } else {
            getView().setVisible(Boolean.FALSE, "transferineditpanel", "transferouteditpanel");
        }
    }

    /**
     * 查看态
     */
    private void setViewPlaneVisible() {
        String transferStatus = (String) this.getModel().getValue("transferstatus");
        if ("2".equals(transferStatus)) {
            getView().setVisible(Boolean.TRUE, "transferineditpanel");
        }

    }


}
