/*
 * Web list of transfer apply bills. It shows all apply-originated bills plus my-originated bills
 * past statuses A and G, and it caps batch unsubmit at 100 rows. It turns the single-row
 * donothing_submiteffect into a real submiteffect call. Bills open through the detail target page
 * that the function-version service maps, with a caption built from the employee name and the
 * list's menuflag passed on.
 */
package kd.hr.hdm.formplugin.transfer.web.apply;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.hr.hpfs.business.application.service.config.IFunctionVersionApplicationService;
import kd.sdk.hr.hdm.common.enums.transfer.TransferOriginatorEnum;

public final class TransferApplyBillList extends HRCoreBaseBillList {


    @Override
    public void setFilter(SetFilterEvent arg) {
        super.setFilter(arg);
        QFilter originatorFilter = new QFilter("originator", "=", TransferOriginatorEnum.APPLY.getOriginator());
        QFilter originatorMyFilter = new QFilter("originator", "=", TransferOriginatorEnum.MY.getOriginator())
                .and(new QFilter("billstatus", "not in", new String[]{"A", "G"}));
        // The two branches are OR-ed: an apply bill shows in any status, while a my bill is hidden
        // while its status is A or G. For example, a my bill in B shows, but one in A does not.
        arg.getQFilters().add(originatorFilter.or(originatorMyFilter));
    }

    @Override
    public void beforeBindData(EventObject e) {
        // 数据重试按钮一直保持显示状态
        this.getView().setVisible(true,new String[]{"donothing_retry"});

    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        final String operateKey = operate.getOperateKey();
        IListView listview = (IListView) getView();
        ListSelectedRowCollection selectedRows = listview.getSelectedRows();

        // Unsubmit is refused before it runs when more than 100 rows are selected; exactly 100
        // rows still pass.
        if ("unsubmit".equals(operateKey) && selectedRows.size() > 100) {
            args.setCancel(true);
            getView().showErrorNotification(ResManager.loadKDString("单据撤销最多可选100条。", "TransferApplyBillList_7", "hr-hdm-formplugin", new Object[0]));
            return;
        }
        // 模拟生效操作
        if (HRStringUtils.equals(operateKey, "donothing_submiteffect")) {
            // More than one selected row cancels the operation with a message; zero or one row
            // goes on to submiteffect.
            if (selectedRows.size() > 1) {
                getView().showErrorNotification(ResManager.loadKDString("一次只能操作一条数据。", "TransferApplyBillList_1", "hr-hdm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            // 转为执行生效操作
            getView().invokeOperation("submiteffect");
            // 取消原有的操作流程
            args.setCancel(true);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        // Only successful operations reach here: donothing_add opens a new hdm_transferapply page,
        // and donothing_retry reloads the list.
        switch (args.getOperateKey()) {
            // 新增调动申请
            case "donothing_add":
                TransferPageUtil.showNewAddPage(getView(), "hdm_transferapply", ResManager.loadKDString("新增调动申请", "TransferApplyBillList_4", "hr-hdm-formplugin", new Object[0]));
                break;
            // 数据重试后刷新列表
            case "donothing_retry":
                getView().invokeOperation("refresh");
                break;
            default:
                break;
        }
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The default hyperlink handling is cancelled, and the page is opened here instead.
        args.setCancel(true);
        IListView listView = (IListView) getView();
        // The focused row's primary key is cast to Long, so the list must be focused on a row
        // whose key is a Long.
        long transferBillId = (Long) listView.getFocusRowPkId();
        String personNameByBillId = this.getPersonNameByBillId(transferBillId);
        // The employee name fills the %s in the caption, so an empty name leaves nothing after the
        // dash.
        String caption = ResManager.loadKDString("调动申请-%s", "TransferApplyBillList_5", "hr-hdm-formplugin", new Object[]{personNameByBillId});
        ListShowParameter param = (ListShowParameter) listView.getFormShowParameter();
        Map<String, Object> customParams = new HashMap<>();
        String type = (String) param.getCustomParam("menuflag");
        // menuflag is passed on as it is and is null when the list was opened without it.
        customParams.put("menuflag", type);


        //列表超链到单据详情页
        String targetPage = IFunctionVersionApplicationService.getInstance().getTargetPage("hdm_transferapply","detail");
        TransferPageUtil.showPage(getView(), targetPage, transferBillId, caption, customParams);
    }


    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        BillShowParameter parameter = e.getParameter();

        String targetPage = IFunctionVersionApplicationService.getInstance().getTargetPage(parameter.getFormId(), "detail");
        // The bill's form id is replaced with the detail target page mapped for it, and the other
        // show settings are kept.
        parameter.setFormId(targetPage);

    }

    private String getPersonNameByBillId(long billId) {
        // The name starts empty and is replaced only when the query finds a bill whose bb_em_tid
        // name is not empty.
        String name = "";
        DynamicObject query = ITransferBillService.getInstance().queryOne("bb_em_tid", billId);
        if (!ObjectUtils.isEmpty(query) && !ObjectUtils.isEmpty(query.getString("bb_em_tid.name"))) {
            name = query.getString("bb_em_tid.name");
        }

        return name;
    }
}
