/*
 * Fills the header of the part-time application bill form. When a new bill is created, the fill-in
 * date is stamped with the current time and the filler with the current user. After every data
 * bind, the bill number, creator name, formatted create time, organisation and change reason are
 * copied into text labels, which come in separate edit and view variants. The QR code control is
 * pointed at the bill's barcode value.
 */
package kd.hr.hdm.formplugin.parttime.web;

import java.util.Date;
import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Label;
import kd.bos.form.control.QRCode;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

/**
 * 兼职申请单表头插件
 */
public final class ParttimeApplyBillHeadPlugin extends HRCoreBaseBillEdit {

    private static final String LBL_BILLNOEDIT = "lblbillnoedit";
    private static final String LBL_CREATOREDIT = "lblcreatoredit";
    private static final String LBL_CREATETIMEEDIT = "lblcreatetimeedit";
    private static final String HDM_PARTTIMEAPPLYBILL = "hdm_parttimeapplybill";
    private static final String LBL_BILLNOVIEW = "lblbillnoview";
    private static final String LBL_CREATORVIEW = "lblcreatorview";
    private static final String LBL_CREATETIMEVIEW = "lblcreatetimeview";
    private static final String LBL_ORGVIEW = "lblorgview";
    private static final String LBL_REASONVIEW = "lblreasonview";
    private static final String KEY_QRCODE = "qrcode";


    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        setBaseFieldValue();
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        setBillHeadFieldInfo();
    }

    /**
     * 兼职申请单表头信息初始化
     */
    private void setBillHeadFieldInfo() {
        IDataModel model = this.getModel();
        //单据编号
        String billNO = (String) model.getValue("billno");
        //创建人姓名
        DynamicObject filliner = (DynamicObject) model.getValue("creator");
        // A missing creator shows as blank text. A missing organisation or reason shows as the
        // localized "unknown" text instead.
        String fillinName = filliner != null ? filliner.getString("name") : "";
        //创建时间
        Object createDate = model.getValue("createtime");
        // The create time is formatted for the createtime field of hdm_parttimeapplybill; when it
        // is missing, the label is left blank.
        String createTime = createDate != null ? HRInteDateTimeUtil.formatDate(HDM_PARTTIMEAPPLYBILL, "createtime", (Date) createDate) : "";
        //组织
        DynamicObject org = (DynamicObject) model.getValue("org");
        String orgName = org != null ? org.getString("name") : ResManager.loadKDString("未知", "ParttimeApplyBillHeadPlugin_0", "hr-hdm-formplugin");
        //兼职原因
        DynamicObject partTimeReasonObj = (DynamicObject) model.getValue("chgreason");
        String partTimeReason = partTimeReasonObj != null ? partTimeReasonObj.getString("name") : ResManager.loadKDString("未知", "ParttimeApplyBillHeadPlugin_0", "hr-hdm-formplugin");

        //给编辑控件赋值
        Label lblBillNoEdit = this.getView().getControl(LBL_BILLNOEDIT);
        lblBillNoEdit.setText(billNO);

        Label lblCreatorEdit = this.getView().getControl(LBL_CREATOREDIT);
        lblCreatorEdit.setText(fillinName);

        Label lblCreateTimeEdit = this.getView().getControl(LBL_CREATETIMEEDIT);
        lblCreateTimeEdit.setText(createTime);

        //给查看控件赋值
        Label lblBillNoView = this.getView().getControl(LBL_BILLNOVIEW);
        lblBillNoView.setText(billNO);

        Label lblCreatorView = this.getView().getControl(LBL_CREATORVIEW);
        lblCreatorView.setText(fillinName);

        Label lblCreateTimeview = this.getView().getControl(LBL_CREATETIMEVIEW);
        lblCreateTimeview.setText(createTime);

        Label lblOrgview = this.getView().getControl(LBL_ORGVIEW);
        lblOrgview.setText(orgName);

        Label lblReasonView = this.getView().getControl(LBL_REASONVIEW);
        lblReasonView.setText(partTimeReason);

        QRCode qrCode = this.getView().getControl(KEY_QRCODE);
        Object barCode = this.getModel().getValue("barcode");
        // The URL is set only when a barcode value exists. Otherwise the control keeps whatever
        // URL it already had.
        if (barCode != null) {
            qrCode.setUrl(barCode.toString());
        }
    }


    /**
     * 填写日期赋值为当前日期，填写人赋值为当前用户
     */
    public void setBaseFieldValue() {
        IDataModel model = this.getModel();
        Date date = new Date();
        Long userId = RequestContext.get().getCurrUserId();
        model.setValue("fillindate", date);
        model.setValue("filliner", userId);
    }


}
