/*
 * Fills three header labels of the batch transfer bill after binding: the bill number, the create
 * time and the creator's name. The create time is formatted by HRInteDateTimeUtil using the
 * createtime field of hdm_transferbatch. Missing values pass through as a null time or an empty
 * name, and TransferCommonUtil.setLblText writes each value to its label.
 */
package kd.hr.hdm.formplugin.transfer.web.batch;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

public final class BatchTransferHeadEdit extends HRCoreBaseBillEdit {

    /**
     * 文本控件标识
     */
    public static final String LABEL_LBLBILLNOEDIT = "lblbillnoedit";
    public static final String LABEL_LBLCREATETIMEEDIT = "lblcreatetimeedit";
    public static final String LABEL_LBLCREATOREDIT = "lblcreatoredit";
    public static final String HDM_TRANSFERBATCH = "hdm_transferbatch";

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // 单据头
        setBillHead();
    }

    /**
     * 显示单据头
     */
    private void setBillHead() {
        IDataModel model = getModel();
        IFormView view = getView();

        String billno = (String) model.getValue("billno");
        Object fillinDate = model.getValue("createtime");
        // formatDate is skipped when createtime is null, and the label then receives null.
        String fillinTime = fillinDate == null ? null : HRInteDateTimeUtil.formatDate(HDM_TRANSFERBATCH, "createtime", (Date) fillinDate);
        DynamicObject filliner = (DynamicObject) model.getValue("creator");
        String fillinName = "";
        // Without a creator, the label gets an empty string, unlike the null passed for a missing
        // time.
        if (null != filliner) {
            fillinName = filliner.getString("name");
        }


        // 单据编号
        TransferCommonUtil.setLblText(view, LABEL_LBLBILLNOEDIT, billno);
        // 填单日期
        TransferCommonUtil.setLblText(view, LABEL_LBLCREATETIMEEDIT, fillinTime);
        // 填单人
        TransferCommonUtil.setLblText(view, LABEL_LBLCREATOREDIT, fillinName);
    }
}
