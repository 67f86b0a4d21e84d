/*
 * Backs the batch transfer bill list: rows are sorted by modify time, loaded through
 * BatchTransferListDataProvider, and operations are checked before they run. Delete and unsubmit
 * take two steps: the "donothing_" list operation passes the checks in beforeDoOperation,
 * afterDoOperation then asks for confirmation, and on Yes confirmCallBack runs the real backend
 * operation through excuteBatchTransferOperation and refreshes the list. Rollback runs twice. The
 * user's click only validates and then opens a reason box. When that box closes, closedCallBack
 * invokes rollback again with system_invoke set to "true", and afterDoOperation shows the result
 * that was serialized into the custom data. Termination opens a modal page, and its close callback
 * hands the returned data to TransferPageUtil.
 */
package kd.hr.hdm.formplugin.transfer.web.batch;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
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
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.hr.hdm.business.domain.transfer.service.ITransferBatchService;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.hr.hdm.formplugin.transfer.web.batch.provider.BatchTransferListDataProvider;

/**
 * 批量调动申请列表
 */
public final class BatchTransferList extends HRCoreBaseBillList {

    /**
     * Used only when reading the error details of a failed backend operation throws.
     */
    private final static Log LOGGER = LogFactory.getLog(BatchTransferList.class);
    /**
     * 只能选择一条记录的操作
     */
    private final static Set<String> SELECT_ONE_ONLY_OP = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "donothing_deletelist", "submiteffect", "donothing_unsubmitlist", "donothing_termination")));

    /**
     * 按修改时间倒序排序
     */
    @Override
    public void setFilter(SetFilterEvent arg) {
        // Only the sort order is set here, and super.setFilter is not called, so no filter
        // conditions are added by this method.
        String orderBy = "modifytime desc";
        arg.setOrderBy(orderBy);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // The base handling runs first; after it, only the two callback ids registered in
        // afterDoOperation are acted on, and any result other than Yes leaves the data untouched.
        super.confirmCallBack(messageBoxClosedEvent);
        if ("callback_delete".equals(messageBoxClosedEvent.getCallBackId())
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {

            // 调用后台删除操作
            this.excuteBatchTransferOperation("delete",
                    ResManager.loadKDString("删除失败。", "TransferBatchList_6", "hr-hdm-formplugin"),
                    ResManager.loadKDString("删除成功。", "TransferBatchList_7", "hr-hdm-formplugin"));
        } else if ("callback_unsubmit".equals(messageBoxClosedEvent.getCallBackId())
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            // 调用后台撤销操作
            this.excuteBatchTransferOperation("unsubmit",
                    ResManager.loadKDString("撤销失败", "TransferBatchList_12", "hr-hdm-formplugin"),
                    ResManager.loadKDString("撤销成功", "TransferBatchList_11", "hr-hdm-formplugin"));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        // The selection is read once and used by every case below; rows holds the primary keys of
        // the selected list rows.
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        Object[] rows = this.getSelectedRows().getPrimaryKeyValues();

        // 部分操作只能选择一行数据
        if (SELECT_ONE_ONLY_OP.contains(operateKey) && rows.length > 1) {
            // Cancelling and returning here stops the switch below, so those operations never see
            // more than one row; "submit" is not in the set and gets the same check in its own
            // case.
            this.getView().showErrorNotification(
                    ResManager.loadKDString("一次只能操作一条数据。", "TransferBatchList_0", "hr-hdm-formplugin"));
            args.setCancel(true);
            return;
        }

        switch (operateKey) {
            case "donothing_deletelist":
                // 删除前判断单据，只能删除单据状态为暂存的单据
                DynamicObject dy = ITransferBatchService.getInstance().queryOne("billstatus", (Long) rows[0]);
                // A null result means the bill was removed after the list was loaded, so the user
                // is asked to refresh instead of seeing a confirm box.
                if (dy == null) {
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("数据已不存在，请刷新页面。", "", "hr-hdm-formplugin"));
                    args.setCancel(true);
                    break;
                }
                // Only billstatus "A" passes; passing lets the donothing operation succeed so that
                // afterDoOperation shows the delete confirmation, which runs the actual delete.
                if (!"A".equals(dy.getString("billstatus"))) {
                    this.getView().showErrorNotification(ResManager.loadKDString("只能删除单据状态为“暂存”的单据。",
                            "TransferBatchList_1", "hr-hdm-formplugin"));
                    args.setCancel(true);
                }
                break;
            case "donothing_termination":
                // 非重复进入时先弹出终止页面
                String repeatEnter = operate.getOption().getVariableValue("donothing_termination", "");
                // The default "" means first entry: the modal below is opened and the operation is
                // cancelled; only the value "true" lets the operation run through, which later
                // triggers the refresh in afterDoOperation.
                if (HRStringUtils.equals(repeatEnter, "true")) {
                    break;
                }

                // The modal is opened for the first selected bill, and the close callback id
                // routes its return data to the "transferTerminateCloseCallBack" case of
                // closedCallBack.
                FormShowParameter formShowParameter = TransferPageUtil.getFormViewOfModal(this.getView(),
                        "hdm_transferterminate", rows[0]);
                formShowParameter.setCustomParam("menuflag", "batch");
                formShowParameter.setCloseCallBack(
                        new CloseCallBack(this, "transferTerminateCloseCallBack"));
                this.getView().showForm(formShowParameter);
                // Cancelled so the termination operation itself does not run on the first entry;
                // only the modal is shown.
                args.setCancel(true);

                break;
            case "submit":
                // 批量调动中调用提交仅支持单条
                if (rows.length > 1) {
                    // This is the same single-row rule as SELECT_ONE_ONLY_OP, applied separately
                    // because "submit" is not in that set.
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("一次只能操作一条数据。", "TransferBatchList_0", "hr-hdm-formplugin"));
                    args.setCancel(true);
                    return;
                }
                break;

            case "rollback":

            // 非系统调用时仅做校验
            String systemInvoke = operate.getOption().getVariableValue("system_invoke",
                    "false");// 是否系统调用
            // A user click carries no system_invoke flag, so it defaults to "false" and is marked
            // validate-only; the second run from closedCallBack carries "true" and runs the
            // rollback for real.
            if ("false".equals(systemInvoke)) {
                // 不是系统调用的话，表示校验操作，需要校验
                operate.getOption().setVariableValue("onlyvalidate", "true");
            }

            // 非法操作判断
            IListView listview = (IListView) this.getView();
            // The row count is checked after the validate-only flag is set, so a cancelled
            // multi-row rollback still carries that flag.
            ListSelectedRowCollection selectedRows = listview.getSelectedRows();
            // 仅限单条进行操作
            if (HRCollUtil.isNotEmpty(selectedRows) && selectedRows.size() > 1) {
                // 为防止误操作，撤回不支持批量操作
                String msg = ResManager.loadKDString("为防止误操作，撤回不支持批量操作", "TransferBatchList_13",
                        "hr-hdm-formplugin");
                this.getView().showErrorNotification(msg);
                args.setCancel(true);
            }
            break;
            default:
                break;
        }
    }

    /**
     * 处理回退/重复录入弹框返回值
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Return data may be null when the dialog closes without returning anything; the rollback
        // case checks for this, while the termination case passes the data on as it is.
        Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
        // The action ids match the CloseCallBack ids set in beforeDoOperation
        // ("transferTerminateCloseCallBack") and afterDoOperation ("rollback").
        switch (closedCallBackEvent.getActionId()) {
            case "transferTerminateCloseCallBack":
                // 终止选定的调动单，生成终止调动单
                TransferPageUtil.repeatTerminationOperate(this.getView(), returnData);
                break; // 重复录入生成终止调动单
            case "rollback":
                // An empty return means the reason box was closed without choosing, so no rollback
                // is invoked.
                if (!HRObjectUtils.isEmpty(returnData)) {
                    OperateOption ope = OperateOption.create();
                    Object termReason = returnData.get("termreason");
                    Object rollBackReasonIdStr = returnData.get("rollBackReasonIdStr");
                    // Null reasons become "", so every option variable is a string, for example a
                    // missing termreason is sent as "".
                    ope.setVariableValue("termreason",
                            null == termReason ? "" : termReason.toString());
                    ope.setVariableValue("rollBackReasonIdStr",
                            null == rollBackReasonIdStr ? "" : rollBackReasonIdStr.toString());
                    // The app id is passed the same way excuteBatchTransferOperation passes it to
                    // backend operations.
                    ope.setVariableValue("currbizappid",
                            this.getView().getFormShowParameter().getAppId());
                    // 回退操作
                    ope.setVariableValue("system_invoke", "true");
                    // Because system_invoke is "true", beforeDoOperation skips the onlyvalidate
                    // flag and afterDoOperation takes the result-display path; return skips the
                    // break.
                    this.getView().invokeOperation("rollback", ope);
                    return;
                }
                break;
            default: // ignore
        }
    }

    /**
     * <pre>
     *  对新增、删除、撤销、终止、回退做出定制化的功能
     * </pre>
     *
     * @param args
     */
    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        final FormOperate operate = (FormOperate) args.getSource();

        // This flag decides both the reason-box branch on success and the result-display branch on
        // failure below.
        String systemInvoke = operate.getOption().getVariableValue("system_invoke",
                "false");// 是否系统调用

        // 操作成功后的处理
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            switch (args.getOperateKey()) {
                case "donothing_add":
                    TransferPageUtil.showNewAddPage(this.getView(), "hdm_transferbatch",
                            ResManager.loadKDString("新增批量调动申请", "TransferBatchList_3", "hr-hdm-formplugin"));
                    break;
                case "donothing_deletelist":
                    // The confirm id "callback_delete" is matched in confirmCallBack, which
                    // performs the real "delete".
                    this.getView().showConfirm(
                            ResManager.loadKDString("选中的记录删除后将无法恢复，是否继续？", "TransferBatchList_4",
                                    "hr-hdm-formplugin"),
                            MessageBoxOptions.OKCancel, new ConfirmCallBackListener("callback_delete", this));
                    break;
                case "donothing_unsubmitlist":
                    this.getView().showConfirm(
                            ResManager.loadKDString("选中的数据撤销后流程将回到“暂存”状态，是否继续？",
                                    "TransferBatchList_10", "hr-hdm-formplugin"),
                            MessageBoxOptions.OKCancel, new ConfirmCallBackListener("callback_unsubmit", this));
                    break;
                case "donothing_termination":
                    // Reached only on the re-entry path, since the first entry is cancelled in
                    // beforeDoOperation after opening the termination modal.
                    this.getView().invokeOperation("refresh");
                    break;
                // 回退
                case "rollback":
                    // 非系统调用时弹出回退原因选择框
                    if ("false".equals(systemInvoke)) {
                        FormShowParameter form = new FormShowParameter();
                        form.setFormId("hdm_transferrollbackbox");
                        form.getOpenStyle().setShowType(ShowType.Modal);
                        form.setCloseCallBack(new CloseCallBack(this, "rollback"));
                        // 批量调动申请
                        form.setCustomParam("isBatchTransfer", "true");
                        this.getView().showForm(form);
                        // 不提示操作结果弹框
                        args.getOperationResult().setShowMessage(false);

                    }
                    break;
                default:
                    break;
            }

            // The return keeps successful operations out of the rollback result branch below.
            return;
        } else if ("rollback".equals(args.getOperateKey())
                && "true".equals(systemInvoke)) {
            // 回退调动后，给回退结果展示弹框
            OperationResult result = args.getOperationResult();
            // For the system-invoked rollback the page result is forced to success and hidden. The
            // result that is shown instead is the OperationResult JSON stored under
            // "invoke_result" in the custom data.
            result.setSuccess(true);// 本次提交页面成功
            result.setShowMessage(false); // 不提示批量审批提示
            String invokeResultStr = result.getCustomData().get("invoke_result");
            OperationResult invokeResult = SerializationUtils.fromJsonString(invokeResultStr,
                    OperationResult.class);
            this.getView().showOperationResult(invokeResult);
        }

    }

    /**
     * 单据列表超链接点击事件
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The default hyperlink behaviour is cancelled and the bill page is opened with a caption
        // built from its bill number.
        args.setCancel(true);
        IListView listview = (IListView) this.getView();
        // The focused row's primary key is cast to long and must therefore be a Long.
        long transferBillId = (long) listview.getFocusRowPkId();

        // An empty billno leaves the caption with an empty placeholder, for example "批量调动申请-".
        String billno = this.getBillNoByBillId(transferBillId);
        String caption = ResManager.loadKDString("批量调动申请-%s", "TransferBatchList_5",
                "hr-hdm-formplugin", billno);
        TransferPageUtil.showPage(this.getView(), "hdm_transferbatch", transferBillId, caption, null);
    }

    private String getBillNoByBillId(long billId) {
        // Returns "" when the bill no longer exists or has no bill number.
        String billno = "";
        DynamicObject query = ITransferBatchService.getInstance().queryOne("billno", billId);
        if (!ObjectUtils.isEmpty(query)) {
            // 获取单据编号
            if (ObjectUtils.isEmpty(query.getString("billno"))) {
                // 单据编号为空,不设置
            } else {
                billno = query.getString("billno");
            }
        }
        return billno;
    }

    /**
     * 执行后台批量调动操作（如单据删除、撤销等），并处理返回结果
     *
     * @param operation 批量调动操作的内部标识（如delete/unsubmit等）
     * @param failMsg 执行失败后提示的默认信息
     * @param successMsg 执行成功后提示的信息
     */
    private void excuteBatchTransferOperation(String operation, String failMsg, String successMsg) {
        // The operation runs on the bill entity "hdm_transferbatch" with the primary keys
        // currently selected in the list.
        OperationServiceImpl operationService = new OperationServiceImpl();

        // 传递当前任务实体的appNum
        OperateOption option = OperateOption.create();
        // The app id of the current page is sent as currbizappid.
        option.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());

        // 直接在某列表页面执行操作，不开启线程
        OperationResult operationResult =
                operationService.localInvokeOperation(operation,
                    "hdm_transferbatch", this.getSelectedRows().getPrimaryKeyValues(), option);

        // 操作失败，获取失败提示信息
        if (!operationResult.isSuccess()) {
            // The default message is replaced by the first error or validation message when the
            // result has any.
            String message = failMsg;
            try {
                // 无详细错误信息时使用默认提示
                if (HRCollUtil.isNotEmpty(operationResult.getAllErrorOrValidateInfo())) {
                    message = operationResult.getAllErrorOrValidateInfo().get(0).getMessage();
                }
            } catch (Exception exception) {
                // A failure while reading the error details is logged and rethrown as a system
                // error, so no notification is shown in that case.
                LOGGER.error(exception);
                throw new KDException(exception, BosErrorCode.systemError);
            }
            this.getView().showErrorNotification(message);
            return;
        }

        // 操作成功，提示成功，刷新页面
        this.getView().showSuccessNotification(successMsg);
        // The list is refreshed after success so that deleted or unsubmitted bills show their new
        // state.
        this.getView().invokeOperation("refresh");
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Every list load uses BatchTransferListDataProvider instead of the default provider.
        args.setListDataProvider(new BatchTransferListDataProvider());
    }

}
