/*
 * Drives the batch regularization bill list: it sorts rows with the most recently modified first,
 * checks operations before they run, and chains follow-up dialogs and re-invocations after they
 * run. beforeDoOperation limits how many rows an operation may take and preloads the selected
 * row's billstatus for single-row operations. It then applies a status or entry check for each
 * operation; a failed check cancels the operation and may open a result dialog. Rollback takes two
 * passes: a user-triggered rollback only validates, afterDoOperation opens a confirm dialog, and
 * closedCallBack re-invokes rollback with system_invoke true and the reason. confirmCallBack
 * likewise re-invokes the operation named by a message box's callback id once the user answers
 * Yes.
 */
package kd.hr.hdm.formplugin.reg.web.batch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.hr.hdm.business.application.reg.service.helper.validator.BatchRegValidateHelper;
import kd.hr.hdm.business.domain.reg.repository.BatchRegRepository;
import kd.hr.hdm.business.domain.reg.repository.RegApplyRepository;
import kd.hr.hdm.business.domain.reg.service.bill.IBatchRegBillService;
import kd.hr.hdm.business.domain.reg.service.bill.IRegBillService;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.entity.DataValidateBuilder;
import kd.hr.hdm.common.transfer.enums.TransferOperateTypeEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.hr.hdm.formplugin.reg.web.applybill.RegPageUtils;

/**
 * @description 批量转正列表
 */
public final class BatchRegList extends HRCoreBaseBillList {
    /**
     * Operations that accept exactly one selected row; membership also decides whether
     * beforeDoOperation preloads that row's billstatus.
     */
    private static final Set<String> SELECT_ONE_ONLY_OP = Collections
        .unmodifiableSet(new HashSet<>(Arrays.asList("submiteffect",
            "submit", "unsubmit",
            "delete", "donothing_terminate")));


    @Override
    public void setFilter(SetFilterEvent arg) {
        // Only the ordering is set here, so the newest-modified bills come first; no filter is
        // added.
        arg.setOrderBy("modifytime desc");
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // The callback id is passed straight to invokeOperation as an operation key, so a confirm
        // box must be opened with the operation key as its callback id.
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            // Any answer other than Yes leaves the operation uninvoked; the second pass carries
            // afterconfirm=true and the current app id so it can be told apart from the first.
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("afterconfirm", "true");
            operateOption.setVariableValue("currbizappid",
                getView().getFormShowParameter().getAppId());
            getView().invokeOperation(callBackId, operateOption);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Primary keys of the selected rows; with no selection the length is 0, which passes both
        // size checks below and skips the preload.
        Object[] rows = getSelectedRows().getPrimaryKeyValues();
        // Unsubmit is checked against 100 first: 101 rows cancel with this message. Because
        // unsubmit is also in SELECT_ONE_ONLY_OP, 2 to 100 rows still fall to the single-row check
        // below.
        if ("unsubmit".equals(operateKey) && rows.length > 100) {
            args.setCancel(true);
            getView()
                .showErrorNotification(
                    	ResManager
                    	.loadKDString(
                            "单据撤销最多可选100条。",
                            "BatchRegList_8",
                            "hr-hdm-formplugin",
                            new Object[0]));
            return;
        }
        if (SELECT_ONE_ONLY_OP.contains(operateKey) && rows.length > 1) {
            // Terminate gets its own wording; every other single-row operation shares the generic
            // message.
            if ("donothing_terminate".equals(operateKey)) {
                getView().showErrorNotification(
                    ResManager.loadKDString("一次只能终止一条流程，请选择一条需要终止流程的单据。",
                        "BatchRegList_6", "hr-hdm-formplugin", new Object[0]));
            } else {
                getView().showErrorNotification(
                    ResManager.loadKDString("一次只能操作一条数据。", "BatchRegList_7", "hr-hdm-formplugin", new Object[0]));
            }
            args.setCancel(true);
            return;
        }
        // Empty placeholder used when nothing is preloaded; rollback and keys outside the set
        // never read it.
        DynamicObject batchRegBill = new DynamicObject();
        if (SELECT_ONE_ONLY_OP.contains(operateKey) && rows.length > 0) {
            // Only billstatus is loaded. The cast requires the list's primary keys to be Long.
            batchRegBill = IBatchRegBillService.getInstance().queryOne("billstatus", (Long) rows[0]);
            // The bill may have been deleted since the list was loaded, and either a null result
            // or id 0 counts as gone; the operation is cancelled and the user is asked to refresh.
            if (batchRegBill == null || batchRegBill.getLong("id") == 0) {
                getView().showErrorNotification(
                    ResManager.loadKDString("数据已不存在，请刷新页面。", "BatchRegList_0", "hr-hdm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
        }
        switch (operateKey) {
            case "submiteffect":
                // The status check runs first and has already cancelled when it returns false, so
                // entry validation is skipped for a bill in the wrong status.
                if (!submitEffectStatusValidate(args, batchRegBill)) {
                    return;
                }
                // Entry-level validation may still cancel the operation after the status check
                // passes.
                beforeSubmitValidate(args, TransferOperateTypeEnum.SUBMITEFFECT);
                break;
            case "submit":
                if (!submitStatusValidate(args, batchRegBill)) {
                    return;
                }
                beforeSubmitValidate(args, TransferOperateTypeEnum.SUBMIT);
                break;
            case "unsubmit":
                // Receives the plugin, the event args and the preloaded status; any cancellation
                // is decided inside that service.
                IRegBillService.getInstance().beforeValidateUnSubmit(this, args,
                    batchRegBill.getString("billstatus"));
                break;
            case "donothing_terminate":
                // Terminate never runs directly from the list: the confirm form is opened with the
                // selected keys, and the operation is always cancelled here.
                RegPageUtils.showTerminateConfirm(this, "hdm_regbatchtermconfirm",
                    getSelectedRows().getPrimaryKeyValues(), "true");
                args.setCancel(true);
                break;
            case "rollback":
                // An absent system_invoke defaults to "false", which marks a rollback triggered by
                // the user.
                String systemInvoke = operate.getOption().getVariableValue("system_invoke", "false");
                if ("false".equals(systemInvoke)) {
                    // The first pass only validates; the real rollback comes from closedCallBack,
                    // which re-invokes with system_invoke true so this flag is not set again.
                    operate.getOption().setVariableValue("onlyvalidate", "true");
                }
                IListView listview = (IListView) this.getView();
                ListSelectedRowCollection selectedRows = listview.getSelectedRows();
                // Rollback is not in SELECT_ONE_ONLY_OP, so its single-row rule is enforced here:
                // two or more selected rows cancel it.
                if (HRCollUtil.isNotEmpty(selectedRows) && selectedRows.size() > 1) {
                    String msg = ResManager.loadKDString("为防止误操作，撤回不支持批量操作", "RegularApplySourceList_0", "hr-hdm-formplugin", new Object[0]);
                    this.getView().showErrorNotification(msg);
                    args.setCancel(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Failed results return at the end of this branch, so the success handling below never
        // runs for them.
        if (args.getOperationResult() != null && !args.getOperationResult().isSuccess()) {
            FormOperate operate = (FormOperate) args.getSource();
            String systemInvoke = operate.getOption().getVariableValue("system_invoke", "false");
            OperationResult result = args.getOperationResult();
            String invokeResultStr = (String) result.getCustomData().get("invoke_result");
            // Only the system-invoked second rollback pass that carries a serialized invoke_result
            // is rewritten: the outer failure is marked successful with its message hidden, and
            // the inner OperationResult parsed from JSON is shown instead.
            if ("rollback".equals(args.getOperateKey()) && "true".equals(systemInvoke)
                && HRStringUtils.isNotEmpty(invokeResultStr)) {
                result.setSuccess(true);
                result.setShowMessage(false);
                OperationResult invokeResult =
                    SerializationUtils.fromJsonString(invokeResultStr, OperationResult.class);
                getView().showOperationResult(invokeResult);
            }
            return;
        }
        final String caption =
            ResManager.loadKDString("新增批量转正申请", "BatchRegList_4", "hr-hdm-formplugin", new Object[0]);
        // donothing_add opens a blank hdm_batchregbill page; the caption is built for every
        // successful operation but used only here.
        if ("donothing_add".equals(args.getOperateKey())) {
            TransferPageUtil.showNewAddPage(this.getView(), "hdm_batchregbill",
                caption);
        } else if ("rollback".equals(args.getOperateKey())) {
            FormOperate operate = (FormOperate) args.getSource();
            String systemInvoke = operate.getOption().getVariableValue("system_invoke", "false");
            // After a successful validate-only first pass, a modal hdm_regrollbackconfirm opens
            // with callback id "rollback", which closedCallBack listens for. The default success
            // message is hidden because nothing has been rolled back yet.
            if ("false".equals(systemInvoke)) {
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId("hdm_regrollbackconfirm");
                formShowParameter.setCustomParam("hdm_regrollbackconfirm", "true");
                formShowParameter.getOpenStyle().setShowType((ShowType.Modal));
                formShowParameter.setCloseCallBack(new CloseCallBack(this, "rollback"));
                getView().showForm(formShowParameter);
                args.getOperationResult().setShowMessage(false);
            }
        }
    }
    
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        // Only the rollback confirm dialog is handled; null return data means it closed without
        // confirming, so rollback is not invoked.
        if(HRStringUtils.equals(actionId,"rollback")){
            Object returnData = event.getReturnData();
            if(returnData != null){
                OperateOption operateOption = OperateOption.create();
                // The reason defaults to a single space; a String return is used as is, and other
                // non-empty objects go through toString.
                String termReason = " ";
                if (returnData instanceof String){
                    termReason = (String) returnData;
                }else if(!HRObjectUtils.isEmpty(returnData)){
                    termReason = returnData.toString();
                }
                operateOption.setVariableValue("termreason",termReason);
                operateOption.setVariableValue("currbizappid",
                        getView().getFormShowParameter().getAppId());
                // system_invoke true makes beforeDoOperation skip onlyvalidate and
                // afterDoOperation skip reopening the dialog, which ends the confirm loop.
                operateOption.setVariableValue("system_invoke","true");
                getView().invokeOperation("rollback",operateOption);
            }
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The default hyperlink action is cancelled and replaced by opening the focused bill in
        // hdm_batchregbill, with its bill number in the caption.
        args.setCancel(true);
        IListView listview = (IListView) this.getView();
        // The cast requires a Long primary key on the focused row.
        long batchRegBillId = (Long) listview.getFocusRowPkId();
        String billno = this.getBillNoByBillId(batchRegBillId);
        final String caption =
            ResManager.loadKDString("批量转正申请-%s", "BatchRegList_3", "hr-hdm-formplugin", new Object[] {billno});
        TransferPageUtil.showPage(getView(), "hdm_batchregbill", batchRegBillId, caption,
            null);
    }

    /**
     * Returns "" when the bill is not found or has an empty billno, so the caption then shows an
     * empty number.
     */
    private String getBillNoByBillId(long billId) {
        String billno = "";
        DynamicObject query = BatchRegRepository.getInstance().queryOne("billno", billId);
        if (!ObjectUtils.isEmpty(query) && !ObjectUtils.isEmpty(query.getString("billno"))) {
            billno = query.getString("billno");
        }
        return billno;
    }

    /**
     * Loads the selected batch bill's entries and then each referenced regularization bill with
     * the listed fields, and validates them all. If the summary reports any failed person, it
     * opens hdm_batchregoperateresult as a modal with the summary and cancels the operation.
     */
    private void beforeSubmitValidate(BeforeDoOperationEventArgs args, TransferOperateTypeEnum transferOperateTypeEnum) {
        Object[] rows = getSelectedRows().getPrimaryKeyValues();
        // Only the first selected row is validated; the single-row check in beforeDoOperation has
        // already run.
        DynamicObject batchRegBill =
            BatchRegRepository.getInstance().queryOne("entryentity,org,affiliationord", rows[0]);
        DynamicObjectCollection entryCollection = batchRegBill.getDynamicObjectCollection("entryentity");
        // Entry ids are used directly as regularization bill ids for queryByIds.
        List<Long> regBillIds = entryCollection.stream().map(regBill -> {
            return regBill.getLong("id");
        }).collect(Collectors.toList());
        // queryByIds returns a map; its values are copied into a mutable list in the map's
        // iteration order.
        List<DynamicObject> entryRegBillList = new ArrayList(RegApplyRepository.getRepository().queryByIds(
            ("probationtext,billno,affaction,preactualdate,billstatus,entrydate,regcategory,bb_a_tid.emporg,badminorg,regcomment,"
                + "regbilltype,ba_e_laborrelstatus, bb_em_tid.id,b_effectivedate,trialstartdate,org").split(","), regBillIds).values());
        List<DataValidate<DynamicObject>> dataValidates = DataValidateBuilder.builderCollection(entryRegBillList);
        BatchRegValidateHelper.saveAndSubmitValidate(batchRegBill, entryRegBillList, dataValidates);
        Map<String, Object> valResultInfo =
            BatchRegValidateHelper.buildOperateInfoByValResult(dataValidates, transferOperateTypeEnum);
        // failperson is the failure count from the helper; 0 means every entry passed and the
        // submit goes ahead.
        if ((Integer) valResultInfo.get("failperson") != 0) {
            TransferPageUtil.showFormViewOfModal(this.getView(), "hdm_batchregoperateresult", valResultInfo);
            args.setCancel(true);
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Swaps in a provider that appends per-bill counts to each page of list rows.
        args.setListDataProvider(new BatchRegListDataProvider());
    }

    /**
     * Only billstatus A or G passes; any other status shows the error, cancels the operation and
     * returns false.
     */
    private boolean submitStatusValidate(BeforeDoOperationEventArgs args, DynamicObject batchRegBill) {
        String billStatus = batchRegBill.getString("billstatus");
        if (!"A".equals(billStatus) && !"G".equals(billStatus)) {
            String msg = ResManager.loadKDString("只能提交单据状态为“暂存”“待重新提交”的单据。", "BatchRegList_5", "hr-hdm-formplugin",
                new Object[0]);
            this.getView().showErrorNotification(msg);
            args.setCancel(true);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Stricter than submitStatusValidate: only billstatus A passes, and anything else cancels the
     * operation.
     */
    private boolean submitEffectStatusValidate(BeforeDoOperationEventArgs args, DynamicObject batchRegBill) {
        String billStatus = batchRegBill.getString("billstatus");
        if ("A".equals(billStatus)) {
            return true;
        } else {
            String msg = ResManager.loadKDString("只能提交并生效单据状态为“暂存”的单据。", "BatchRegList_2", "hr-hdm-formplugin", new Object[0]);
            this.getView().showErrorNotification(msg);
            args.setCancel(true);
            return false;
        }
    }
    
}
