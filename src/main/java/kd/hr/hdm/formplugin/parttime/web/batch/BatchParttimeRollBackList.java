/*
 * Runs the withdraw ("rollback") flow on a list of batch part-time bills as a three-step exchange.
 * The "rollback_validator" operation is first limited to one selected row. When it succeeds, a
 * modal confirm form opens to collect a reason. When that form closes with data, the real
 * "rollback" operation runs with the reason attached. The rollback result then either refreshes
 * the list or shows the detailed failure result carried back in the operation's custom data.
 */
package kd.hr.hdm.formplugin.parttime.web.batch;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;

/**
 * 批量兼职撤回列表插件
 */
public final class BatchParttimeRollBackList extends HRCoreBaseBillList {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        //校验勾选数据是否只存在一条
        if ("rollback_validator".equals(operateKey)) {
            //取到勾选数据
            ListSelectedRowCollection selectedRows = this.getSelectedRows();
            // A null selection or a single row passes, and two or more rows cancel the validator.
            if (selectedRows != null && selectedRows.size() > 1) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("为防止误操作，不支持批量操作“撤回”。", "BasePartTimeApplyBillList_2", "hr-hdm-formplugin"));
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // The confirm form opens only after the validator operation succeeds, so the reason is
        // never asked for when validation fails.
        if ("rollback_validator".equals(operateKey) && args.getOperationResult().isSuccess()) {
            // 弹出确认提示界面
            FormShowParameter formShowParameter = new FormShowParameter();
            // The dialog opens in edit mode with its own caption and warning text, which it
            // receives through the "labelap" custom parameter.
            formShowParameter.setFormId("hdm_parttimeconfirm");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setShowTitle(true);
            formShowParameter.setCaption(ResManager.loadKDString("兼职撤回", "BasePartTimeApplyBillList_0", "hr-hdm-formplugin"));
            formShowParameter.setStatus(OperationStatus.EDIT);
            formShowParameter.setCustomParam("labelap", ResManager.loadKDString(
                    "撤回兼职后单据中所有人员兼职信息将全部废弃，且不可撤销，如确认，请填写以下信息：",
                    "BasePartTimeApplyBillList_1", "hr-hdm-formplugin"));
            // The close callback id "rollback" is what closedCallBack matches to start the actual
            // rollback.
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "rollback"));
            this.getView().showForm(formShowParameter);
        }

        // On success the list is refreshed so the withdrawn bill shows its new state, followed by
        // a success notice.
        if ("rollback".equals(operateKey) && args.getOperationResult().isSuccess()) {
            this.getView().invokeOperation("refresh");
            this.getView().showSuccessNotification(ResManager.loadKDString("撤回成功。", "BasePartTimeApplyBillList_3", "hr-hdm-formplugin"));
        } else if ("rollback".equals(operateKey) && !args.getOperationResult().isSuccess()) {
            OperationResult operationResult = args.getOperationResult();
            // 不展示操作结果
            Map<String, String> customData = operationResult.getCustomData();
            String resultStr = customData.get("result");
            // The framework's own message is suppressed so the detailed result can be shown in its
            // place.
            operationResult.setShowMessage(false);

            // 对Base64字符串进行反序列化为 OperationResult 对象，在前端展示操作结果
            OperationResult localOperationResult = (OperationResult) SerializationUtils.deSerializeFromBase64(resultStr);
            this.getView().showOperationResult(localOperationResult);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
        // Closing the confirm form without returning data does nothing, so the rollback runs only
        // when the form returned a map.
        if ("rollback".equals(actionId) && returnData != null) {
            // 将撤回原因传给撤回操作
            OperateOption operateOption = OperateOption.create();
            // A missing "termreason" is sent as an empty string, so the rollback option always
            // carries the variable.
            operateOption.setVariableValue("termreason", returnData.get("termreason") ==null ? "" : returnData.get("termreason").toString());
            this.getView().invokeOperation("rollback", operateOption);
        }
    }

}
