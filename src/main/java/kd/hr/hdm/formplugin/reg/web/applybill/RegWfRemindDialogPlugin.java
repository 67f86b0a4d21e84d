/*
 * Prefills the user field from the caller's "user" custom parameter before the form binds. When
 * the ok_donothing operation finishes, it returns the remindreason value to the parent form and
 * closes.
 */
package kd.hr.hdm.formplugin.reg.web.applybill;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @description 转正申请单-流程催办
 */
public final class RegWfRemindDialogPlugin extends AbstractFormPlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        // 处理指定审批人
        String userObj = (String) formShowParameter.getCustomParam("user");
        // An empty or missing parameter leaves the user field at its default value.
        if (!HRObjectUtils.isEmpty(userObj)) {
            this.getModel().setValue("user", userObj);
        }
    }

    /**
     * 按钮点击事件
     *
     * @param args afterDoOperationEventArgs 操作上下文参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // Only ok_donothing hands a result back; any other operation leaves the dialog open and
        // returns nothing to the parent.
        if (HRStringUtils.equals(operateKey,"ok_donothing")) {
            this.getView().returnDataToParent(this.getModel().getValue("remindreason"));
            this.getView().close();
        }
    }
}
