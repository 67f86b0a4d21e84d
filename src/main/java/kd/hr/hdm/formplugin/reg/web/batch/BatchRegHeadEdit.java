/*
 * Fills three header labels of the batch registration bill after data binding with the bill
 * number, created time and creator name read from the model.
 */
package kd.hr.hdm.formplugin.reg.web.batch;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

/**
 * 批量登记表头
 */
public final class BatchRegHeadEdit extends HRCoreBaseBillEdit {

    public static final String LABEL_LBLBILLNOEDIT = "lblbillnoedit";

    public static final String LABEL_LBLCREATETIMEEDIT = "lblcreatetimeedit";

    public static final String LABEL_LBLCREATOREDIT = "lblcreatoredit";

    /**
     * Entity key passed to the date formatter, not a label id.
     */
    public static final String HDMBATCHREGBILL = "hdm_batchregbill";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //单据头相关信息设置
        setBillHead();
    }

    private void setBillHead(){
        IDataModel model = getModel();
        IFormView view = getView();
        //单据编号
        String billno = (String)model.getValue("billno");
        //填单日期
        Object fillinDate = model.getValue("createtime");
        // A null createtime leaves the label text null; otherwise the date is formatted through
        // HRInteDateTimeUtil using the hdm_batchregbill entity and the createtime field.
        String fillinTime = (null == fillinDate) ? null :
                HRInteDateTimeUtil.formatDate(HDMBATCHREGBILL,
                        "createtime", (Date)fillinDate);
        //填单人
        DynamicObject filliner = (DynamicObject)model.getValue("creator");
        // Defaults to an empty string, so a bill without a creator shows a blank label instead of
        // null.
        String fillinName = "";
        if (null != filliner) {
            fillinName = filliner.getString("name");
        }
        //设置页面显示
        TransferCommonUtil.setLblText(view, LABEL_LBLBILLNOEDIT, billno);
        TransferCommonUtil.setLblText(view, LABEL_LBLCREATETIMEEDIT, fillinTime);
        TransferCommonUtil.setLblText(view, LABEL_LBLCREATOREDIT, fillinName);
    }
}
