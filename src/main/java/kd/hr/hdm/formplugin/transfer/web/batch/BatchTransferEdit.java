/*
 * Form logic for the batch transfer bill, attached to the form's lifecycle events. Before binding,
 * it shows the right-hand approval panel only for submitted bills that are not opened as the
 * approval view. After binding, it shows the validation columns only when some entry has
 * entryvalidateresult B. Before operations run, it blocks saves without entries, retries without a
 * selection and first-time terminations; a first-time termination instead opens a modal form whose
 * close callback hands its return data to TransferPageUtil. After a successful operation, it
 * refreshes, switches to view status, runs the retry, or asks for confirmation before an unsubmit
 * that excuteBatchTransferOperation then performs.
 */
package kd.hr.hdm.formplugin.transfer.web.batch;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.utils.RetryUtil;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;

/**
 * <p>
 * 批量调动单表单插件
 * </p>
 */
public final class BatchTransferEdit extends HRCoreBaseBillEdit {

    private static final Log LOGGER = LogFactory.getLog(BatchTransferEdit.class);

    private static final String DELETEENTRY = "deleteentry";

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        // 右侧审批记录内容
        setAuditPanelVisible(this.getModel(), this.getView());
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        DynamicObjectCollection entryCol =
                this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // A single row with result B makes both columns visible. With no such row, including when
        // there are no entries at all, both are hidden.
        Optional<DynamicObject> exist =
                entryCol.stream().filter(entity -> "B".equals(entity.getString("entryvalidateresult"))).findAny();
        if (!exist.isPresent()) {
            this.getView().setVisible(false, "entryvalidateresult", "entryerrormsg");
        } else {
            this.getView().setVisible(true, "entryvalidateresult", "entryerrormsg");
        }
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The cast assumes every operation on this form is raised by a FormOperate.
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case "save": {
                // save cancels only when there are no entry rows. Otherwise the operation
                // continues unchanged.
                save(args);
                break;
            }
            case "donothing_retry":
                // 重试前检查是否选择了重试数据
                boolean selected = RetryUtil.checkSelectRows(getView());
                // When RetryUtil reports that no rows are selected, the operation is cancelled and
                // no retry starts.
                args.setCancel(!selected);
                break;
            case "submiteffect":
                break;
            case "donothing_termination": {
                DynamicObject dataEntity = this.getModel().getDataEntity();
                // 重复动调终止，需要提示操作
                String repeatEnter = operate.getOption().getVariableValue("donothing_termination", "");
                // The option variable separates a first press from a repeated one. Unless it reads
                // "true", the modal termination form opens and the operation is cancelled, so
                // termination itself runs only when the operation carries that flag.
                if (!HRStringUtils.equals(repeatEnter, "true")) {
                    // 打开动调终止单界面
                    FormShowParameter formShowParameter = TransferPageUtil.getFormViewOfModal(getView(),
                            "hdm_transferterminate", dataEntity.get("id"));
                    formShowParameter.setCustomParam("menuflag", "batch");
                    // This callback id must match the case in closedCallBack. That case passes the
                    // modal's return data to TransferPageUtil.repeatTerminationOperate.
                    formShowParameter.setCloseCallBack(new CloseCallBack(this, "transferTerminateCloseCallBack"));
                    this.getView().showForm(formShowParameter);
                    args.setCancel(true);
                }
                break;
            }
            default:
                break;
        }
        if (operateKey.equals(DELETEENTRY)) {
            // 删除分录后不刷新分录
            return;
        }
        // The entry panel is refreshed for these keys even when save was cancelled above for
        // having no entries, because the cancel flag is not checked here.
        if ("submiteffect".equals(operateKey)
                || "save".equals(operateKey)
                || "submit".equals(operateKey)) {
            // 更新分录面板
            getView().updateView("entryentity");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        // A null or failed result stops all follow-up steps. Neither refresh, status change,
        // confirmation nor retry happens after a failure.
        if (null == args.getOperationResult() || !args.getOperationResult().isSuccess()) {
            // 操作失败不处理
            return;
        }

        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        // 动调终止后刷新界面并隐藏撤销、终止按钮
        if (HRStringUtils.equals(operateKey, "donothing_termination")) {
            this.getView().invokeOperation("refresh");
            this.getView().setVisible(false, "bar_unsubmit", "bar_termination");
        } else if (HRStringUtils.equals(operateKey, "save") || HRStringUtils.equals(operateKey, "submit")
                || HRStringUtils.equals(operateKey, "submiteffect")) {
            // 保存或提交后切换为查看状态并刷新
            this.getView().setStatus(OperationStatus.VIEW);
            // The status is switched to VIEW before the refresh, so the reloaded bill comes back
            // read-only.
            this.getView().invokeOperation("refresh");
        } else if (HRStringUtils.equals(operateKey, "donothing_unsubmitlist")) {
            // The unsubmit is not run here. The confirm box answers through confirmCallBack under
            // the id callback_unsubmit, and the work happens there.
            this.getView().showConfirm(ResManager.loadKDString("\u9009\u4e2d\u7684\u6570\u636e\u64a4\u9500\u540e\u6d41\u7a0b\u5c06\u56de\u5230\u201c\u6682\u5b58\u201d\u72b6\u6001\uff0c\u662f\u5426\u7ee7\u7eed\uff1f",
                    "TransferBatchList_10", "hr-hdm-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener("callback_unsubmit", this));
        } else if ("donothing_retry".equals(args.getOperateKey())) {
            //重试
            RetryUtil.retry(this.getView(), "hdm", "hdm_transferapply");
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        @SuppressWarnings("unchecked") final Map<String, Object> returnData =
                (Map<String, Object>) closedCallBackEvent.getReturnData();

        switch (closedCallBackEvent.getActionId()) {
            case "transferTerminateCloseCallBack":
                //动调终止关闭回调
                TransferPageUtil.repeatTerminationOperate(getView(), returnData);
                break;
            default:
                break;
        }
    }

    /**
     * 确认回调
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only a Yes result for callback_unsubmit starts the unsubmit. Any other answer or
        // callback id does nothing here.
        if ("callback_unsubmit".equals(messageBoxClosedEvent.getCallBackId()) && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            excuteBatchTransferOperation("unsubmit", ResManager.loadKDString("\u64a4\u9500\u5931\u8d25", "TransferBatchList_12",
                    "hr-hdm-formplugin", new Object[0]), ResManager.loadKDString("\u64a4\u9500\u6210\u529f", "TransferBatchList_11",
                    "hr-hdm-formplugin", new Object[0]));
        }
    }


    private void save(BeforeDoOperationEventArgs args) {
        List<DynamicObject> entryData = Lists.newArrayList(this.getModel().getEntryEntity("entryentity"));
        // An empty entry list shows an error and cancels the save, so a bill without transfer rows
        // is never saved.
        if (HRCollUtil.isEmpty(entryData)) {
            this.getView()
                    .showErrorNotification(ResManager.loadKDString("\u4fdd\u5b58\u5931\u8d25\uff1a\u8bf7\u5728\u5206\u5f55\u81f3\u5c11\u65b0\u589e\u4e00\u4e2a\u4eba\u5458\u8fdb\u884c\u8c03\u52a8\u3002",
                            "TransferBatchList_9", "hr-hdm-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
    }

    private void excuteBatchTransferOperation(String operation, String failMsg, String successMsg) {
        OperationServiceImpl operationService = new OperationServiceImpl();
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("currbizappid",
                getView().getFormShowParameter().getAppId());
        // The operation runs in-process against hdm_transferbatch for the single id of the open
        // bill. It carries the form's app id as currbizappid.
        OperationResult operationResult = operationService.localInvokeOperation(operation, "hdm_transferbatch",
                new Object[]{this.getModel().getValue("id")}, operateOption);
        if (!operationResult.isSuccess()) {
            String message = failMsg;
            // The message shown is taken from the first error or validation entry. If reading it
            // throws, for example when that list is empty, the exception is logged and rethrown as
            // a system error, and no notification is shown.
            try {
                message = operationResult.getAllErrorOrValidateInfo().get(0).getMessage();
            } catch (Exception exception) {
                LOGGER.error(exception);
                throw new KDException(exception, BosErrorCode.systemError);
            }
            this.getView().showErrorNotification(message);
            return;
        }
        this.getView().showSuccessNotification(successMsg);
        // The refresh reloads the bill so that it shows its state after the unsubmit.
        this.getView().invokeOperation("refresh");
    }

    /**
     * The panel opens only when issubmit is true and the form is not the approval view. The
     * Boolean unboxing expects issubmit to hold a value.
     */
    private void setAuditPanelVisible(IDataModel model, IFormView view) {
        // 页面状态已提交且页面来源不为审批详情
        if ((Boolean) model.getValue("issubmit") && !TransferCommonUtil.isAuditView(getView())) {
            // 开启审批面板
            view.setVisible(Boolean.TRUE, new String[]{"rightmainpanel"});
        } else {
            // 非提交状态，或者审批页面不展开审批面板
            view.setVisible(Boolean.FALSE, new String[]{"rightmainpanel"});
        }
    }

}
