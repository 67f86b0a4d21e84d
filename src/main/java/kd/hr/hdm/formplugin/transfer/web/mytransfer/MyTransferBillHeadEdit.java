/*
 * Fills the header of the employee's own transfer bill. A bill opened without a primary key gets a
 * new-application caption. After binding, the bill number, creation time, creator, status and
 * organization are written into display labels. On a new bill the status label is hidden and
 * originator, employee and organization are preset from the user's primary assignment, and the
 * model's changed flag is reset last so these presets do not count as unsaved edits.
 */
package kd.hr.hdm.formplugin.transfer.web.mytransfer;

import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.transfer.service.IMyTransferNewValidatorService;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.transfer.util.TransferJudgementUtil;
import kd.sdk.hr.hdm.common.enums.transfer.TransferOriginatorEnum;

public final class MyTransferBillHeadEdit extends HRCoreBaseBillEdit {
    private static final Log LOG = LogFactory.getLog(MyTransferBillHeadEdit.class);
    public static final String LABEL_LBLBILLNOVIEW = "lblmybillnoview";
    public static final String LABEL_LBLCREATETIMEVIEW = "lblmycreatetimeview";
    public static final String LABEL_LBLCREATORVIEW = "lblmycreatorview";
    public static final String LABEL_MYTRANSSTATUS = "mytransstatus";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        BillShowParameter parameter = (BillShowParameter) e.getSource();
        // An empty primary key means the bill is being created, so the caption is replaced only
        // then.
        if (HRObjectUtils.isEmpty(parameter.getPkId())) {
            parameter.setCaption(ResManager.loadKDString("新增调动申请", "MyTransferJumpPlugin_2", "hr-hdm-formplugin", new Object[0]));
        }
    }

    @Override
    public void afterBindData(EventObject arg) {
        super.afterBindData(arg);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        this.setMytransferBillHead();
        this.setOrgView();
        if (TransferJudgementUtil.ADDNEW.test(status)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"mytransstatus"});
            this.initMyTransferBillData();
        }

        // Runs after the presets, so values written by initMyTransferBillData do not leave the
        // model marked as changed.
        this.getModel().setDataChanged(false);
    }

    private void setMytransferBillHead() {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        String billno = (String)model.getValue("billno");
        Object fillinDate = model.getValue("createtime");
        // A missing creation time gives null label text, and a missing creator gives an empty
        // name.
        String fillinTime = fillinDate == null ? null : HRDateTimeUtils.formatDate((Date)fillinDate);
        DynamicObject filliner = (DynamicObject)model.getValue("creator");
        String fillinName = "";
        if (null != filliner) {
            fillinName = filliner.getString("name");
        }

        TransferCommonUtil.setLblText(view, "lblmybillnoview", billno);
        TransferCommonUtil.setLblText(view, "lblmycreatetimeview", fillinTime);
        TransferCommonUtil.setLblText(view, "lblmycreatorview", fillinName);
        TransferCommonUtil.setTransferStatusShow(this.getView(), this.getModel(), "mytransstatus");
    }

    private void initMyTransferBillData() {
        // Sets the MY originator, which the list plugin's originator filter needs for the bill to
        // appear in the user's list.
        this.getModel().setValue("originator", TransferOriginatorEnum.MY.getOriginator());
        DynamicObject primaryAssignment = IMyTransferNewValidatorService.getInstance().getPrimaryAssignment();
        // Employee and organization both come from the one primary assignment record returned by
        // the validator service.
        this.getModel().setValue("bb_em_tid", primaryAssignment.get("employee"));
        this.getModel().setValue("org", primaryAssignment.get("org"));
        LOG.info("MyTransferBillHeadEdit.initMyTransferBillData #primaryAssignment-set-ok.");
    }

    private void setOrgView() {
        String orgName = this.getModel().getDataEntity().getString("org.name");
        TransferCommonUtil.setLblText(this.getView(), "lblorgview", orgName);
    }
}
