/*
 * Confirmation form for withdrawing a part-time bill. Before binding, it can replace the prompt
 * text and the caption of the termreason field from custom parameters. After a successful confirm,
 * it returns the entered reason to the parent and closes.
 */
package kd.hr.hdm.formplugin.parttime.web;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.TextEdit;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>全职与兼职-兼职申请单二次确认插件
 */
public final class PartTimeConfirmPlugin extends HRDynamicFormBasePlugin {
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String labelApText = (String) formShowParameter.getCustomParam("labelap");
        // A blank or missing labelap keeps the form's designed prompt text.
        if (StringUtils.isNotBlank(labelApText)) {
            Label label = (Label) this.getControl("labelap");
            label.setText(labelApText);
        }

        String termreasonfieldname = (String) formShowParameter.getCustomParam("termreasonfieldname");
        if (StringUtils.isNotBlank(termreasonfieldname)) {
            // The caption is replaced with a single LocaleString built from the given text.
            TextEdit textEdit = (TextEdit) this.getControl("termreason");
            textEdit.setCaption(new LocaleString(termreasonfieldname));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args){
        super.afterDoOperation(args);
        if ("confirm".equals(args.getOperateKey())) {
            OperationResult operationResult = args.getOperationResult();
            // A failed confirm returns nothing and leaves the form open.
            if (!operationResult.isSuccess()) {
                return;
            }
            // The "termreason" key matches what BasePartTimeApplyBillList.closedCallBack reads
            // before running the rollback operation.
            Map<Object, Object> returnMap =Maps.newHashMap();
            returnMap.put("termreason", this.getModel().getValue("termreason"));
            this.getView().returnDataToParent(returnMap);
            this.getView().close();
        }
    }

}
