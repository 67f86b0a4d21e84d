/*
 * Hides the new, edit and delete buttons every time data is bound to the view. After any
 * successful operation other than refresh, it invokes refresh so the view shows the updated data.
 */
package kd.hr.hdm.formplugin.reg.web;

import java.util.EventObject;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

public final class GroupBaseDataHidePlugin extends AbstractFormPlugin {

    private static final String KEY_BTN_NEW = "btnnew";
    private static final String KEY_BTN_EDIT = "btnedit";
    private static final String KEY_BTN_DEL = "btndel";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        getView().setVisible(Boolean.FALSE, KEY_BTN_NEW);
        getView().setVisible(Boolean.FALSE, KEY_BTN_EDIT);
        getView().setVisible(Boolean.FALSE, KEY_BTN_DEL);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Leaving out refresh stops the refresh started here from calling refresh again. A null
        // operation result counts as not successful.
        if (!HRStringUtils.equals("refresh", args.getOperateKey()) && args.getOperationResult() != null
            && args.getOperationResult().isSuccess()) {
            getView().invokeOperation("refresh");
        }
    }
}
