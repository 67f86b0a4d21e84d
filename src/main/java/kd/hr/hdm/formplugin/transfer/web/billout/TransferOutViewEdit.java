/*
 * View-card plugin for outgoing-transfer bills. Before binding, it writes the names of the target
 * company, admin org, position, workplace and job into labels, using "-" where a reference is
 * absent, and hides both edit panels in view status. After an operation, a failed refresh outside
 * add-new hides the panels again. A successful modify shows or hides the panels by
 * transferoutstatus, switches the view to edit and disables the target fields when the current
 * menu is not on the originator's side.
 */
package kd.hr.hdm.formplugin.transfer.web.billout;

import java.util.EventObject;
import java.util.Map;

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
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 调出异动查看卡片
 *
 */
public final class TransferOutViewEdit extends HRCoreBaseBillEdit {

    @Override
    public void beforeBindData(EventObject event){
        super.beforeBindData(event);
        this.setLabelWhenOut();
        BillShowParameter formShowParameter = (BillShowParameter)this.getView().getFormShowParameter();
        BillOperationStatus billStatus = formShowParameter.getBillStatus();
        // In view status both edit panels are hidden so the card opens read-only; other statuses
        // leave the panels as laid out.
        if(billStatus.equals(BillOperationStatus.VIEW)){
            this.getView().setVisible(false, new String[]{"transferineditpanel","transferouteditpanel"});
        }

    }



    private void setLabelWhenOut(){
        this.setOutAfterTransferInfo();
    }

    private void setOutAfterTransferInfo() {
        String value = (String)this.getModel().getValue("originator");
        // The originator value must be non-null, because equals is called on it; every branch
        // fills the same five labels.
        if (value.equals("1")) {
            this.setActualTransferIn();
        } else if (value.equals("2")) {
            this.setActualTransferIn();
        } else {
            this.setActualTransferIn();
        }

    }

    private void setActualTransferIn() {
        this.setLabelText("lblcompanytarget", "arealitycompany");
        this.setLabelText("lbladminorgtarget", "ba_po_adminorg");
        this.setLabelText("lblpositiontarget", "ba_po_position");
        this.setLabelText("lbllocaltiontarget", "ba_po_workplace");
        this.setLabelText("lblajobtarget", "ba_po_job");
    }

    private void setLabelText(String labelName, String propertyName) {
        Label label = this.getView().getControl(labelName);
        DynamicObject dy = (DynamicObject)this.getModel().getValue(propertyName);
        // An empty reference shows "-", while a reference whose name is empty leaves the label's
        // existing text untouched.
        if (!ObjectUtils.isEmpty(dy)) {
            if (StringUtils.isNotEmpty(dy.getString("name"))) {
                label.setText(dy.getString("name"));
            }
        } else {
            label.setText("-");
        }

    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs event){
        super.afterDoOperation(event);
        String operateKey = event.getOperateKey();
        OperationResult operationResult = event.getOperationResult();
        // A null result is handled the same as a failed one.
        if(null == operationResult || !operationResult.isSuccess()){
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            OperationStatus status = formShowParameter.getStatus();
            // Only a failed refresh on an existing bill hides the panels again; in add-new status
            // they are left as they are.
            if("refresh".equals(operateKey) && !OperationStatus.ADDNEW.equals(status)){
                this.getView().setVisible(false, new String[]{"transferineditpanel","transferouteditpanel"});
            }
        }else {
            if("modify".equals(operateKey)){
                // 设置编辑面板可见性
                setEditPlaneVisible();
                // The fields are disabled below only after updateView, so the disabling applies to
                // the refreshed edit view.
                this.getView().setStatus(OperationStatus.EDIT);
                this.getView().updateView();
                if (!this.isOriginator()) {
                    // 非发起方不可编辑
                    this.setEnable();
                }
            }
        }
    }
    private void setEditPlaneVisible(){
        String transferOutStatus = (String) this.getModel().getValue("transferoutstatus");
        // The panels are visible only when transferoutstatus is A or G; any other value, including
        // null, hides them.
        if(!"A".equals(transferOutStatus) && !"G".equals(transferOutStatus)){
            this.getView().setVisible(false, new String[]{"transferineditpanel","transferouteditpanel"});
        }else{
            this.getView().setVisible(true, new String[]{"transferineditpanel","transferouteditpanel"});
        }
    }

// 是否发起方
    private boolean isOriginator() {
        String menuflag = null;
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        menuflag = (String)customParams.get("menuflag");
        // The menuflag from the card's custom params is used first; when it is empty,
        // TransferCommonUtil derives it from the view.
        if (ObjectUtils.isEmpty(menuflag)) {
            menuflag = TransferCommonUtil.getMenuflagStr(this.getView());
        }

        String originator = (String)this.getModel().getValue("originator");
        // Whether this menuflag counts as the originator for the bill's originator value is
        // decided in TransferCommonUtil.isOriginator.
        return TransferCommonUtil.isOriginator(menuflag, originator);
    }

    private void setEnable() {
        // These target fields stay disabled for the non-originating side even though the view is
        // now in edit status.
        this.getView().setEnable(false, new String[]{"acompany", "aposition", "aorg", "abaselocation", "ajob", "ba_su_superior"});
    }


}
