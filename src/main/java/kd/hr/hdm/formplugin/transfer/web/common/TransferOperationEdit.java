/*
 * Base plugin for the transfer bill form. It intercepts the flowchart, close, confirm, termination
 * and unsubmit operations. Confirm and termination run in two passes: the first pass opens a modal
 * and cancels the operation. The modal's close callback then re-invokes the operation with option
 * variables that let it through. After any successful operation the view refreshes, and save also
 * switches to view status.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.util.SerializationUtils;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;

/**
 * @desc: 调动基础表单插件
 */
public final class TransferOperationEdit extends HRCoreBaseBillEdit {

    private static final String LOCKSIMBLE = "TransferInfoChangeAndConfirm";

    private static final Log LOGGER = LogFactory.getLog(TransferOperationEdit.class);
    private static final String IDENTIFYING_CLOSE = "close";

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
		String opKey = operate.getOperateKey();
        final IFormView view = getView();
        // Shows the workflow chart for this page and bill id instead of running an operation.
        if("viewflowchart".equals(opKey)){
            BillShowParameter formShowParameter = (BillShowParameter) view.getFormShowParameter();
            WorkflowServiceHelper.viewFlowchart(formShowParameter.getPageId(), formShowParameter.getPkId());
            args.setCancel(true);
            return;
        }
        if (HRStringUtils.equals("donothing_close", opKey)) {
            // Prompts only when data changed; the answer returns through confirmCallBack under
            // IDENTIFYING_CLOSE.
            if (getModel().getDataChanged()) {
                getView().showConfirm(ResManager.loadKDString("确定要退出吗？", "TransferOperationEdit_0",
                    "hr-hdm-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(IDENTIFYING_CLOSE,  (this)));
            } else {
                this.close();
            }
        }
		if ("donothing_confirm".equals(opKey)){
		    // 关闭时会再次进入beforeDoOperation事件中
		    if(operate.getOption().containsVariable("donothing_confirm_closeCallBack")){
		        return;
            }
		    confirmTransferBills();
		    args.setCancel(true);
			return;
		}
		if ("donothing_termination".equals(opKey)) {
            // Defaults to "" when the variable is absent, so any value other than "true" opens the
            // termination dialog.
            String repeatEnter = operate.getOption().getVariableValue("donothing_termination", "");
			if(!HRStringUtils.equals(repeatEnter, "true")){
				// 打开终止単
                BillShowParameter billFormShowParameter = (BillShowParameter) view.getFormShowParameter();
                FormShowParameter formShowParameter = TransferPageUtil
                    .getFormViewOfModal(getView(), "hdm_transferterminate", billFormShowParameter.getPkId());
				String menuFlag = TransferCommonUtil.getMenuFlag(getView());
                formShowParameter.setCustomParam("menuflag",menuFlag);
                formShowParameter.setCloseCallBack(new CloseCallBack(this,"transferTerminateCloseCallBack"));
                getView().showForm(formShowParameter);
				args.setCancel(true);
			}
		}
		if ("unsubmit".equals(opKey)) {
            // Prefers the menu flag passed when the form opened and falls back to one derived from
            // the view; it is sent as the "origin" option variable.
            String menuflag = (String) getView().getFormShowParameter().getCustomParam("menuflag");
            if (ObjectUtils.isEmpty(menuflag)) {
                menuflag = TransferCommonUtil.getMenuflagStr(getView());
            }
			operate.getOption().setVariableValue("origin", menuflag);
		}
	}

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
        switch (actionId) {
            case "donothing_confirm":
                // No return data means the confirm dialog was dismissed, so nothing is re-invoked.
                if (null == returnData) {
                    return;
                }
                Map<Long, String> transferBillMap = (Map<Long, String>) returnData.get("returnData");
				OperateOption option = OperateOption.create();
                // Marks the second pass and passes the returned id-to-text map as JSON to the
                // re-invoked confirm operation.
                option.setVariableValue("donothing_confirm_closeCallBack","1");
                option.setVariableValue("donothing_confirm", SerializationUtils.toJsonString(transferBillMap));
                getView().invokeOperation("donothing_confirm", option);
                break;
            case "transferTerminateCloseCallBack":
                TransferPageUtil.repeatTerminationOperate(this.getView(), returnData);
                break;
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (args.getOperationResult() == null) {
            return;
        }
        String operateKey = args.getOperateKey();
        // Failed confirm or termination still refreshes so the page shows the current bill state;
        // other failures leave the page unchanged.
        if (!args.getOperationResult().isSuccess() && ("donothing_confirm".equals(operateKey) || "donothing_termination".equals(operateKey))) {
			getView().invokeOperation("refresh");
			return;
        }
        if (!args.getOperationResult().isSuccess()) {
            return;
        }
        switch (operateKey) {
            case "save":
                // 保存后将页面置成浏览态
                getView().setStatus(OperationStatus.VIEW);
                break;
            case "donothing_termination":
                break;
            case "donothing_confirm":
                break;
        }
        // Reached only on success, so save, confirm, termination and every other successful
        // operation end with a refresh.
        getView().invokeOperation("refresh");
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String actionId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult resultValue = messageBoxClosedEvent.getResult();
        // Only a Yes answer to the exit prompt closes; any other answer keeps the form open.
        if (HRStringUtils.equals(actionId, IDENTIFYING_CLOSE) && MessageBoxResult.Yes == resultValue) {
            this.close();
        }
    }

    private void close() {
        // 解决退出动态表单弹出确定弹窗的问题, 设置动态表单的脏数据为false
        getModel().setDataChanged(false);
        getView().close();
    }

	/**
	 * Opens the confirm bill for this bill's id as a modal; its callback id "donothing_confirm"
	 * matches the case handled in closedCallBack.
	 */
	private void confirmTransferBills(){
		Object id = getModel().getDataEntity().get("id");
		BillShowParameter billShowParameter = new BillShowParameter();
		billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		billShowParameter.setFormId("hdm_transferconfirmbill");
		billShowParameter.setPkId(id);
        billShowParameter.setCloseCallBack(new CloseCallBack(this, "donothing_confirm"));
		getView().showForm(billShowParameter);
	}

}
