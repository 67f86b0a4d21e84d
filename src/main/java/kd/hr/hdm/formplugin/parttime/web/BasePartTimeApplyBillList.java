/*
 * List plugin for part-time application bills that turns the rollback_validator operation into a
 * two-step withdrawal. beforeDoOperation allows the operation for at most one selected row. When
 * it succeeds, afterDoOperation opens the hdm_parttimeconfirm form modally with callback id
 * "rollback". When that form closes with data, closedCallBack runs the actual "rollback"
 * operation, carrying the entered termreason.
 */
package kd.hr.hdm.formplugin.parttime.web;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * <p>全职与兼职-兼职申请单列表插件
 */
public final class BasePartTimeApplyBillList extends HRDataBaseList{

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("rollback_validator".equals(operateKey)) {
            ListSelectedRowCollection selectedRows = getSelectedRows();
            // Zero or one selected row passes; two or more show the error and cancel the
            // operation, so no confirmation form opens.
            if (selectedRows != null && selectedRows.size() > 1) {
                getView().showErrorNotification(ResManager.loadKDString("为防止误操作，不支持批量操作“撤回”。", "BasePartTimeApplyBillList_2", "hr-hdm-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args){
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if ("rollback_validator".equals(operateKey)) {
            OperationResult operationResult = args.getOperationResult();
            // A failed check opens no confirmation form, so rollback never runs.
            if (!operationResult.isSuccess()) {
                return;
            }
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("hdm_parttimeconfirm");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setShowTitle(true);
            formShowParameter.setCaption(ResManager.loadKDString("兼职撤回", "BasePartTimeApplyBillList_0", "hr-hdm-formplugin", new Object[0]));
            formShowParameter.setStatus(OperationStatus.EDIT);
            // The action id "rollback" is what closedCallBack matches to tell this form's return
            // apart from others.
            formShowParameter.setCloseCallBack(new CloseCallBack(this,"rollback"));
            getView().showForm(formShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent){
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
        // Null return data means the confirmation form closed without returning anything, so
        // rollback is not invoked.
        if ("rollback".equals(actionId) && returnData != null) {
                OperateOption operateOption = OperateOption.create();
                // A missing termreason is passed as an empty string, so the operation always
                // receives the variable.
                operateOption.setVariableValue("termreason", returnData.get("termreason") == null ? "" : returnData.get("termreason").toString());
                this.getView().invokeOperation("rollback", operateOption);
        }
    }
}
