/*
 * Confirm dialog that fills its user field from the caller and, on the confirm operation, hands
 * the entered reminder reason back to the parent and closes. The "user" custom param must be a
 * JSON array of strings, which are joined with commas. For example, ["a","b"] becomes "a,b".
 */
package kd.hr.hdm.formplugin.reg.web.workbench;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 转正申请确认提醒插件
 *
 */
public final class RemindConfirmDelayPlugin extends AbstractFormPlugin {

    private static final String OK_DO_NOTHING = "ok_donothing";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object userObj = formShowParameter.getCustomParam("user");
        // When the param is missing or empty, the user field keeps its default value.
        if(!HRObjectUtils.isEmpty(userObj)){
            List<String> user = JSONObject.parseArray(userObj.toString(),String.class);
            this.getModel().setValue("user",String.join(",",user));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // Only ok_donothing returns data and closes the dialog. Any other operation leaves the
        // dialog open and returns nothing.
        if(HRStringUtils.equals(operateKey, OK_DO_NOTHING)){
            //点击确认
            this.getView().returnDataToParent(this.getModel().getValue("remindreason"));
            this.getView().close();
        }
    }
}
