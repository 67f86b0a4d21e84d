package kd.hr.hdm.common.transfer.util;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;

/**
 * 调动单页面打开与显示
 */
public class TransferPageUtil {

    /**
     * 设置标签文字，值为空时显示空白，页面没有该标签时不处理
     */
    public static void setLabelValue(IFormView view, String lblKey, Object value) {
        Label label = view.getControl(lblKey);
        if (label != null) {
            label.setText(value == null ? "" : value.toString());
        }
    }

    /**
     * 在容器中打开页面，页面参数作为自定义参数传入
     */
    public static void showPageInContainer(IFormView view, String formId, String containerKey, Map<String, Object> params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(containerKey);
        parameter.setCustomParams(params);
        view.showForm(parameter);
    }

    /**
     * 模态打开页面的参数，单据id作为自定义参数pkId传入
     */
    public static FormShowParameter getFormViewOfModal(IFormView view, String formId, Object pkId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        if (pkId != null) {
            parameter.setCustomParam("pkId", pkId);
        }
        return parameter;
    }

    /**
     * 终止信息弹窗确定后再次执行终止操作，终止原因与说明作为操作参数传入；弹窗取消时不处理
     */
    public static void repeatTerminationOperate(IFormView view, Map<String, Object> returnData) {
        if (ObjectUtils.isEmpty(returnData)) {
            return;
        }
        OperateOption option = OperateOption.create();
        option.setVariableValue("donothing_termination", "true");
        Object terminationReasonIdStr = returnData.get("terminationReasonIdStr");
        if (terminationReasonIdStr != null) {
            option.setVariableValue("terminationReasonIdStr", terminationReasonIdStr.toString());
        }
        Object terminationDescStr = returnData.get("terminationDescStr");
        if (terminationDescStr != null) {
            option.setVariableValue("terminationDescStr", terminationDescStr.toString());
        }
        view.invokeOperation("donothing_termination", option);
    }
}
