/*
 * Opens the termination dialog for a batch part-time bill as a modal form. It passes the bill id
 * and routes the dialog's close event back to the calling plugin.
 */
package kd.hr.hdm.business.domain.parttime.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;

/**
 * 批量兼职单的业务帮助
 */
public class BatchParttimeServiceHelper {

    /**
     * 终止流程：弹出二次确认框（填写终止原因，确认后按单据状态终止），关闭后回调打开它的插件（hdm_batchparttime）
     *
     * @param batchBill 要终止的批量兼职单
     */
    public static void terminateValidate(IFormPlugin plugin, DynamicObject batchBill, IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hdm_batchparttimeterminate");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCaption(ResManager.loadKDString("终止流程", "BatchParttimeServiceHelper_0", "hr-hdm-business"));
        // The bill's primary key travels to the dialog as the custom parameter id.
        parameter.setCustomParam("id", batchBill.getPkValue());
        // The action key hdm_batchparttime is what the plugin's closed-callback handler receives,
        // so it must match the key that handler checks.
        parameter.setCloseCallBack(new CloseCallBack(plugin, "hdm_batchparttime"));
        view.showForm(parameter);
    }
}
