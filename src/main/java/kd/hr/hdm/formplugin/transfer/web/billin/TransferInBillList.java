/*
 * List plugin for transfer-in bills. The list filter admits bills whose originator is the
 * transfer-in value or whose transferstage compares past stage one, and the retry button is made
 * visible before binding. Operations pass through two checks: bulk unsubmit is capped before it
 * runs, and after a successful operation the plugin either opens the new-bill page or refreshes
 * the list. Clicking a hyperlink opens the focused bill in a page captioned with the person's name
 * instead of running the default handling.
 */
package kd.hr.hdm.formplugin.transfer.web.billin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.common.transfer.enums.TransferStageEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.sdk.hr.hdm.common.enums.transfer.TransferOriginatorEnum;

public final class TransferInBillList extends HRCoreBaseBillList {

    @Override
    public void setFilter(SetFilterEvent arg) {
        super.setFilter(arg);
        // 添加过滤条件，过滤为“调入单据来源”
        QFilter originatorFilter = new QFilter("originator", "=", TransferOriginatorEnum.IN.getOriginator());
        // transferstage is compared with ">" against the name of TransferStageEnum.ONE. OR-ing
        // this with the originator filter also admits bills with a different originator once their
        // stage compares greater.
        QFilter transferstageFilter = new QFilter("transferstage", ">", TransferStageEnum.ONE.getName());
        originatorFilter = originatorFilter.or(transferstageFilter);
        arg.getQFilters().add(originatorFilter);
    }

    /**
     * 设置重试按钮可见
     */
    @Override
    public void beforeBindData(EventObject e) {
        this.getView().setVisible(true, "donothing_retry");
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // A missing or failed result ends here, so neither the add page nor the refresh runs after
        // an error.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }

        String caption = ResManager.loadKDString("新增调入申请", "TransferInBillList_4", "hr-hdm-formplugin");
        switch (args.getOperateKey()) {
            case "donothing_add":{
                TransferPageUtil.showNewAddPage(this.getView(), "hdm_transferinbill", caption);
                break;
            }
            // Retry simply reruns the list's refresh operation.
            case "donothing_retry":
                this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        if(HRStringUtils.equals(operateKey,"unsubmit")){
            Object[] primaryKeyValues = this.getSelectedRows().getPrimaryKeyValues();
            // More than 100 selected rows cancels the unsubmit before it runs and shows an error.
            // A selection of 100 or fewer passes through unchanged.
            if(primaryKeyValues.length>100){
                args.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("单据撤销最多可选100条。", "TransferInBillList_6", "hr-hdm-formplugin"));
                return;
            }
        }
    }



    /**
     * Cancels the default hyperlink handling and opens the focused bill in hdm_transferinbill with
     * the person's name in the caption. It also copies the list's menuflag custom parameter into
     * the opened page's parameters.
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        args.setCancel(true);
        IListView listview = (IListView) this.getView();
        long transferBillId = (long) listview.getFocusRowPkId();
        String name = this.getPersonNameByBillId(transferBillId);
        ListShowParameter param = (ListShowParameter) listview.getFormShowParameter();
        Map<String, Object> customParams = new HashMap<>();
        String type = (String) param.getCustomParam("menuflag");
        customParams.put("menuflag", type);
        String caption = ResManager.loadKDString("调入申请-%s", "TransferInBillList_5", "hr-hdm-formplugin", name);
        TransferPageUtil.showPage(this.getView(), "hdm_transferinbill", transferBillId, caption, customParams);
    }

    /**
     * Returns the name of the bill's bb_em_tid person. When the bill or the name is empty it
     * returns an empty string, so the caption then carries nothing after the dash.
     */
    private String getPersonNameByBillId(long billId) {
        String name = "";
        DynamicObject query = ITransferBillService.getInstance().queryOne("bb_em_tid", billId);
        if (!ObjectUtils.isEmpty(query) && !ObjectUtils.isEmpty(query.getString("bb_em_tid.name"))) {
            name = query.getString("bb_em_tid.name");
        }
        return name;
    }



}
