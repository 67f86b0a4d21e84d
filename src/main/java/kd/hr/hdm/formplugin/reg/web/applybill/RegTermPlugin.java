/*
 * Dialog plugin that collects a termination reason and, on the OK button, runs the terminate
 * operation for the keys passed in by RegPageUtils.showTerminateConfirm. The target entity comes
 * from the parent view, and the outcome is reported on the parent. The parent is refreshed and
 * this dialog closed whether or not the operation succeeded.
 */
package kd.hr.hdm.formplugin.reg.web.applybill;

import com.alibaba.fastjson.JSONArray;

import java.util.EventObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.service.operation.OperationServiceImpl;

/**
 * 终止原因界面插件
 */
public final class RegTermPlugin extends AbstractFormPlugin {

    private static final String KEY_OK = "btnok";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(KEY_OK);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        if(StringUtils.equals(source.getKey(), KEY_OK)){
            // Stops on a reason that is too long; the error notification has already been shown.
            if (!validateMustInputAndLength()) {
                return;
            }

            IFormView view = this.getView();
            IFormView parentView = view.getParentView();
            String reason = (String) getModel().getValue("termreason");
            JSONArray pkIds = (JSONArray) view.getFormShowParameter().getCustomParam("pkIds");
            String entityId;
            // A list parent supplies its bill form id and any other parent its entity id, so the
            // dialog works from both list and bill pages.
            if (parentView instanceof ListView){
                entityId = ((ListView)parentView).getBillFormId();
            }else {
                entityId = parentView.getEntityId();
            }
            // 调用终止操作并传入终止原因
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("termreason", reason);
            operateOption.setVariableValue("isFromBatch", (String) view.getFormShowParameter().getCustomParam("isFromBatch"));
            // The operation runs locally with the reason, the batch flag, ishasright and
            // skipCheckDataPermission, both set to true.
            operateOption.setVariableValue("ishasright", "true");
            // 跳过数据权限校验
            operateOption.setVariableValue("skipCheckDataPermission", "true");
            OperationResult operationResult = new OperationServiceImpl().localInvokeOperation("donothing_terminate",
                    entityId, pkIds.toArray(), operateOption);
            if(operationResult.isSuccess()){
                this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("终止成功。", "RegTermPlugin_11", "hr-hdm-formplugin"));
            }else {
                this.getView().getParentView().showOperationResult(operationResult);
            }
            // The parent is refreshed even after a failure, and sendFormAction is called on the
            // parent so its refresh and notification reach the client before the dialog closes.
            parentView.invokeOperation("refresh");
            view.sendFormAction(parentView);
            this.getView().close();
        }
    }

    private boolean validateMustInputAndLength(){
        // String.valueOf turns a null reason into the text null, which passes. Only length is
        // checked: 256 characters are rejected, exactly 255 pass, and an empty reason is accepted.
        String termReason = String.valueOf(getModel().getValue("termreason"));
        // 是否超长
        if (!StringUtils.isEmpty(termReason) && termReason.length() > 255) {
            this.getView().showErrorNotification(ResManager.loadKDString(
                    "字段“终止流程原因”输入长度应小于255字符。", "RegTermPlugin_1", "hr-hdm-formplugin"));
            return false;
        }

        return true;
    }



}
