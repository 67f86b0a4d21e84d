/*
 * List plugin for outgoing-transfer bills. setFilter narrows the list to rows whose originator is
 * the OUT value or whose transfer stage is past ONE's name. beforeDoOperation caps a batch
 * withdrawal at 100 selected rows, and afterDoOperation opens a fresh add page after a successful
 * donothing_add. A hyperlink click on a row opens that bill's card, with the person's name in the
 * caption and the list's menuflag passed along.
 */
package kd.hr.hdm.formplugin.transfer.web.billout;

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

/**
 * 调出申请单列表
 */
public final class TransferOutBillList extends HRCoreBaseBillList{
    /**
     * Operation key that, once it succeeds, makes afterDoOperation open the new-bill page.
     */
    private static final String OP_DONOTHING_ADD = "donothing_add";


    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        QFilter originatorFilter = new QFilter("originator", "=", TransferOriginatorEnum.OUT.getOriginator());
        QFilter transferstageFilter = new QFilter("transferstage", ">", TransferStageEnum.ONE.getName());
        // The two conditions are joined with or, so a bill is listed if either holds; for example,
        // a bill raised by another originator still shows once its transferstage compares greater
        // than ONE's name.
        QFilter originatorOrStageFilter = originatorFilter.or(transferstageFilter);
        event.getQFilters().add(originatorOrStageFilter);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args){
        super.beforeDoOperation(args);
        // 操作事件
        FormOperate formOperate = (FormOperate)args.getSource();
        // 操作编码
        String operateKey = formOperate.getOperateKey();
        if(HRStringUtils.equals(operateKey, "unsubmit")){
            Object[] objectsKey = this.getSelectedRows().getPrimaryKeyValues();
            // Selecting 101 or more rows cancels the unsubmit operation and shows an error;
            // exactly 100 rows passes through.
            if (objectsKey.length>100) {
                args.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("单据撤销最多可选100条。","TransferInBillList_6", "hr-hdm-formplugin", new Object[0]));
                return;
            }
        }
    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // A null result or a failed operation skips the switch, so the add page opens only after
        // success.
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            String caption = ResManager.loadKDString("新增调出申请", "TransferOutBillList_4", "hr-hdm-formplugin", new Object[0]);
            switch (args.getOperateKey()) {
                case OP_DONOTHING_ADD:
                    TransferPageUtil.showNewAddPage(this.getView(), "hdm_transferoutbill", caption);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 调出申请单列表超链事件
     * @param args 超链点击参数
     */
    @SuppressWarnings(value = "checkstyle:LineLength")
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        //取消钻转事件
        args.setCancel(true);
        //获取列表视图对象
        IListView listview = (IListView) this.getView();
        //获取列表焦点行id
        long transferBillId = (long) listview.getFocusRowPkId();
        // 根据billid获取人员姓名
        String name = getPersonNameByBillId(transferBillId);
        //获取列表视图参数对象
        ListShowParameter param = (ListShowParameter) listview.getFormShowParameter();
        //自定义参数
        Map<String, Object> customParams = new HashMap<>();
        //页面身份
        String type = (String) param.getCustomParam("menuflag");
        // menuflag is copied from the list's own show parameters into the card's custom params; if
        // the list has none, null is passed along.
        customParams.put("menuflag", type );
        // The %s is filled with the person's name, which is the empty string when the bill or its
        // name is not found, leaving just the prefix.
        String caption = ResManager.loadKDString("调出申请-%s", "TransferOutBillList_5", "hr-hdm-formplugin", name);
        // Drill-through was cancelled at the top of the handler, so this call is the only
        // navigation the click produces.
        TransferPageUtil.showPage(this.getView(), "hdm_transferoutbill", transferBillId, caption, customParams);
    }

    /**
     * 获取异动单中人员姓名
     *
     * @param billId 单据id
     * @return 人员姓名，查不到时为空串
     */
    private String getPersonNameByBillId(long billId) {
        String name = "";
        // Only the bb_em_tid field of the bill with this id is queried.
        DynamicObject query = ITransferBillService.getInstance().queryOne("bb_em_tid", billId);
        // Both the record and its name must be non-empty; otherwise the empty string set above is
        // returned.
        if (!ObjectUtils.isEmpty(query) && !ObjectUtils.isEmpty(query.getString("bb_em_tid.name"))) {
            name = query.getString("bb_em_tid.name");
        }
        return name;
    }

}
