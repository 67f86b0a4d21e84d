/*
 * Runs the list of the current user's own transfer applications. Rows are limited to bills the
 * user created with the MY originator, newest first, and they are loaded through
 * MyTransferListProvider. Before an operation it checks that every selected bill still exists and
 * that list submit targets only one bill. After a successful list submit it chains the real submit
 * with origin my and refreshes. Clicking a bill opens the page that the function-version service
 * resolves for "self", captioned with the employee's name.
 */
package kd.hr.hdm.formplugin.transfer.web.mytransfer;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.hr.hdm.business.domain.transfer.service.IMyTransferNewValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.hr.hdm.formplugin.transfer.web.provider.MyTransferListProvider;
import kd.hr.hpfs.business.application.service.config.IFunctionVersionApplicationService;
import kd.sdk.hr.hdm.common.enums.transfer.TransferOriginatorEnum;

public final class MyTransferBillListPlugin extends HRCoreBaseBillList {
    private static final String SUBMITLIST = "submitlist";
    private static final String UNSUBMITLIST = "unsubmitlist";
    private static final String NEW = "new";

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        long currUserId = RequestContext.get().getCurrUserId();
        // Both filters are added together, so a row must be created by this user and carry the MY
        // originator.
        if (ObjectUtils.isNotEmpty(currUserId)) {
            QFilter personFilter = new QFilter("creator", "=", currUserId);
            QFilter originatorFilter = new QFilter("originator", "=",
                TransferOriginatorEnum.MY.getOriginator());
            e.getQFilters().add(personFilter);
            e.getQFilters().add(originatorFilter);
        }

        // Sorts by creation time descending; bills with the same creation time are ordered by
        // transfer date descending.
        e.setOrderBy("createtime desc,transferdate desc");
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        args.setListDataProvider(new MyTransferListProvider());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((FormOperate)args.getSource()).getOperateKey();
        IListView listview = (IListView)this.getView();
        ListSelectedRowCollection selectedRows = listview.getSelectedRows();
        // The existence check runs for new or whenever rows are selected; other operations with no
        // selection skip it.
        if (HRStringUtils.equals("new", operateKey) || selectedRows.getPrimaryKeyValues().length != 0) {
            QFilter qFilter = new QFilter("id", "in", selectedRows.getPrimaryKeyValues());
            DynamicObject[] dys = ITransferBillService.getInstance().query("billstatus", qFilter.toArray());
            if (!HRStringUtils.equals("refresh", operateKey) && !HRStringUtils.equals("new", operateKey)
                && dys.length != selectedRows.getPrimaryKeyValues().length) {
                this.getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "MyTransferBillListPlugin_2", "hr-hdm-formplugin", new Object[0]));
                args.setCancel(true);
            } else {
                switch(operateKey) {
                    case "new":
                        // Runs the same primary-assignment lookup that fills employee and
                        // organization on the new bill's header.
                        IMyTransferNewValidatorService.getInstance().getPrimaryAssignment();
                        break;
                    case "submitlist":
                        // List submit takes one selected bill only; two or more cancel it with a
                        // notification.
                        if (selectedRows.size() > 1) {
                            this.getView().showErrorNotification(ResManager.loadKDString("一次只能操作一条数据。", "MyTransferBillListPlugin_6", "hr-hdm-formplugin", new Object[0]));
                            args.setCancel(true);
                        }
                }

            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperateOption option = ((FormOperate)afterDoOperationEventArgs.getSource()).getOption();
        // The origin variable is set on the finished operation's option, so the submit chained
        // below carries origin my.
        option.setVariableValue("origin", "my");
        if (HRStringUtils.equals(operateKey, "submitlist") && operationResult != null && operationResult.isSuccess()) {
            this.getView().invokeOperation("submit", option);
            this.getView().invokeOperation("refresh");
            // Only the list submit's own message is hidden; the chained submit and refresh run as
            // separate operations.
            operationResult.setShowMessage(false);
        } else if (HRStringUtils.equals(operateKey, "unsubmitlist") && operationResult != null && operationResult.isSuccess()) {
            this.getView().invokeOperation("refresh");
        }

    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The default bill opening is cancelled, so the bill opens on the resolved target page
        // with the employee's name in the caption.
        args.setCancel(true);
        IListView listview = (IListView)this.getView();
        long transferBillId = (Long)listview.getFocusRowPkId();
        // Throws a business exception when the bill has been deleted, so no page opens for it.
        String name = this.getPersonNameByBillId(transferBillId);
        Map<String, Object> customParams = new HashMap(16);
        String caption = ResManager.loadKDString("%s的调动申请", "MyTransferBillListPlugin_1", "hr-hdm-formplugin", new Object[]{name});
        String targetPage = IFunctionVersionApplicationService.getInstance().getTargetPage("hdm_transferapply", "hdm_mytransferbill", "self");
        // customParams is passed empty; the page opens for the focused bill's id.
        TransferPageUtil.showPage(this.getView(), targetPage, transferBillId, caption, customParams);
    }

    private String getPersonNameByBillId(long billId) {
        DynamicObject dy = ITransferBillService.getInstance().queryOne("bb_em_tid", billId);
        if (HRObjectUtils.isEmpty(dy)) {
            throw new KDBizException(ResManager.loadKDString("数据已不存在，请刷新页面。", "MyTransferBillListPlugin_2", "hr-hdm-formplugin", new Object[0]));
        } else {
            // The name is read through the bb_em_tid reference, the only field the query loads.
            return dy.getString("bb_em_tid.name");
        }
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        BillShowParameter parameter = e.getParameter();
        String targetPage = IFunctionVersionApplicationService.getInstance().getTargetPage("hdm_transferapply", parameter.getFormId(), "self");
        // Redirects the default bill opening to the page resolved for the original form id, the
        // same lookup that hyperlink clicks use.
        parameter.setFormId(targetPage);
    }
}
