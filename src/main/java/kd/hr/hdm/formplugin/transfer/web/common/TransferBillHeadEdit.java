/*
 * Fills in the header of a transfer bill form and keeps it current. setBillHead writes the bill
 * number, creation time and creator into the view labels and, when it exists, the edit panel,
 * refreshes the workflow status display and, in audit views, sets a title from the originator and
 * stage. afterBindData shows the personal card, builds the header and, for a new bill, seeds
 * default values. It then clears the changed flag so those defaults do not count as user edits.
 * afterDoOperation rebuilds the header after every operation except "close".
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.enums.TransferStageEnum;
import kd.hr.hdm.common.transfer.enums.WorkFlowFlagEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.transfer.util.TransferJudgementUtil;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.sdk.hr.hdm.common.enums.transfer.TransferOriginatorEnum;

/**
 * @description 调动单表头页面插件类
 */
public final class TransferBillHeadEdit extends HRCoreBaseBillEdit {

    /**
     * Keys of the label and panel controls the header writes to, plus the entity name used for
     * date formatting and the close operation key.
     */
    public final static String LABEL_LBLBILLNOVIEW = "lblbillnoview";
    public final static String LABEL_LBLCREATETIMEVIEW = "lblcreatetimeview";
    public final static String HDM_TRANSFERINBILL = "hdm_transferinbill";
    public final static String LABEL_LBLCREATORVIEW = "lblcreatorview";
    public final static String LABEL_LBLBILLNOEDIT = "lblbillnoedit";
    public final static String LABEL_LBLCREATETIMEEDIT = "lblcreatetimeedit";
    public final static String LABEL_LBLCREATOREDIT = "lblcreatoredit";
    public final static String CLOSE = "close";
    public final static String LABEL_HEADPANELEDIT = "headpaneledit";
    public final static String LABEL_LBLPERSONNAME = "lblpersonname";



    @Override
    public void afterBindData(EventObject arg) {
        super.afterBindData(arg);
        OperationStatus status = getView().getFormShowParameter().getStatus();
        showPersonalInfoPanel();
        setBillHead();
        // Defaults are seeded only when the form was opened to add a new bill.
        if (TransferJudgementUtil.ADDNEW.test(status)) {
            initTransferBillData();
        }
        // This must run after initTransferBillData; otherwise the seeded defaults would leave the
        // form marked as modified.
        getModel().setDataChanged(false);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // After close the view is going away, so the header is not rebuilt.
        if(CLOSE.equals(operateKey)) {
            return;
        }
        setBillHead();
    }


    /**
     * @description 设置表头的相关内容
     */
    private void setBillHead() {
        IDataModel model = this.getModel();
        IFormView view = getView();
        // 设置表头内容
        String billno = (String) model.getValue("billno");

        Object fillinDate = model.getValue("createtime");
        // A null create time passes null as the label text. Otherwise the date is formatted with
        // the display settings of field "createtime" on hdm_transferinbill.
        String fillinTime = fillinDate == null ? null : HRInteDateTimeUtil.formatDate(HDM_TRANSFERINBILL, "createtime",(Date) fillinDate);
        DynamicObject filliner = (DynamicObject) model.getValue("creator");
        // Starts as an empty string, so a bill with no creator shows a blank label rather than
        // null.
        String fillinName = "";
        if (null != filliner) {
            fillinName = filliner.getString("name");
        }
        TransferCommonUtil.setLblText(view, LABEL_LBLBILLNOVIEW, billno);
        TransferCommonUtil.setLblText(view, LABEL_LBLCREATETIMEVIEW, fillinTime);
        TransferCommonUtil.setLblText(view, LABEL_LBLCREATORVIEW, fillinName);

        // 设置top展示的工作流状态
        TransferCommonUtil.setTransferStatusShow(view, model, "transstatus");
        setBillHeadName();
        // 设置编辑表头信息
        if(null != getView().getControl(LABEL_HEADPANELEDIT)) {
            setEditPanel(billno, fillinTime, fillinName);
        }
    }

    /**
     * @description 设置调动单名称
     */
    private void setBillHeadName() {
        IDataModel model = this.getModel();
        IFormView view = getView();
        if(!TransferCommonUtil.isAuditView(view)) {
            return;
        }
        // 单据来源
        Object orginator = model.getValue("originator");
        Object transferStage = model.getValue("transferstage");
        if(null == orginator || null == transferStage) {
            return;
        }
        // Only stage ONE with originator IN or OUT produces a title. Every other combination keeps
        // this empty, and the label is then left unchanged.
        String billHeadName = "";
        if (TransferOriginatorEnum.IN.getOriginator().equals(orginator.toString())) {
            if (TransferStageEnum.ONE.getName().equals(transferStage.toString())) {
                billHeadName = ResManager.loadKDString("调入审批单","TransferBillHeadEdit_0","hr-hdm-formplugin");
            }
        } else if (TransferOriginatorEnum.OUT.getOriginator().equals(orginator.toString())) {
            if (TransferStageEnum.ONE.getName().equals(transferStage.toString())) {
                billHeadName = ResManager.loadKDString("调出审批单","TransferBillHeadEdit_1","hr-hdm-formplugin");
            }
        }
        if(!ObjectUtils.isEmpty(billHeadName)) {
            TransferCommonUtil.setLblText(view, LABEL_LBLPERSONNAME, billHeadName);
        }
    }

    /**
     * @description 显示人员信息面板
     */
    private void showPersonalInfoPanel() {
        Map<String, Object> personalInfoMap = TransferCommonUtil.buildPersonalInfo(this.getModel().getDataEntity());
        // An empty info map skips the whole step, so the panel stays hidden and the personal card
        // page is not loaded.
        if (ObjectUtils.isEmpty(personalInfoMap)) {
            return;
        }
        getView().setVisible(Boolean.TRUE, new String[] { "personalinfoprepanel" });
        TransferPageUtil.showPageInContainer(getView(), "hdm_personalcard", "personcard", personalInfoMap);
    }

    private void setEditPanel(String billno, String fillinDate, String creatorName) {
        Label lblbillnoedit = (Label) this.getView().getControl(LABEL_LBLBILLNOEDIT);
        lblbillnoedit.setText(billno);
        Label lblcreatetimeedit = (Label) this.getView().getControl(LABEL_LBLCREATETIMEEDIT);
        lblcreatetimeedit.setText(fillinDate);
        Label lblcreatoredit = (Label) this.getView().getControl(LABEL_LBLCREATOREDIT);
        lblcreatoredit.setText(creatorName);
    }

    /**
     *@description 初始化调动数据
     **/
    private void initTransferBillData() {
        // Seeds stage "0", employee group 1010 and the initial workflow flag. Each setValue is a
        // normal model change, which is why the caller clears the changed flag afterwards.
        this.getModel().setValue("transferstage","0");
        this.getModel().setValue("ba_a_empgroup",1010L);
        this.getModel().setValue("workflowflag", WorkFlowFlagEnum.INIT.getFlag());
    }

}
