/*
 * Sets toolbar button visibility after data binding, but only when the form's app id is "wftask";
 * in any other app nothing is changed. Close, the bar item and modify are all hidden first, then
 * some are shown again based on the view status and bill status.
 */
package kd.hr.hdm.formplugin.transfer.web.batch;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.util.TransferJudgementUtil;

public class WFAuditEntryButtonEdit extends HRCoreBaseBillEdit {

    private static final Log LOG = LogFactory.getLog(WFAuditEntryButtonEdit.class);
    private static final String BAR_MODIFY = "bar_modify";
    private static final String BARITEMAP = "baritemap";

    /**
     * 设置按钮显隐
     */
    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        String appId = this.getView().getFormShowParameter().getAppId();
        String billStatus = (String) model.getValue("billstatus");
        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        LOG.info("appId:{},billStatus:{},operationStatus:{}",appId,billStatus,operationStatus);
        if("wftask".equals(appId)){
            //工作流任务：先隐藏关闭、整单工具栏和修改，再按状态显示（单据状态为D或B时可修改）
            view.setVisible(false, "donothing_close",BARITEMAP,BAR_MODIFY);
            // In view status, close is always shown, and modify is also shown when billstatus is D
            // or B; the bar item stays hidden. For example, billstatus C gives close only. In any
            // other status, close and the bar item are shown but modify never is.
            if (TransferJudgementUtil.VIEW.test(operationStatus)){
                if(!"D".equals(billStatus) && !"B".equals(billStatus)){
                    view.setVisible(true, "donothing_close");
                }else {
                    view.setVisible(true, "donothing_close",BAR_MODIFY);
                }
            }else {
                view.setVisible(true, "donothing_close",BARITEMAP);
            }
        }

    }
}
