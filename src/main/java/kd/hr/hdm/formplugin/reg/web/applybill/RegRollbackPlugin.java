/*
 * Rollback confirmation dialog: it shows the batch or single tip according to a custom parameter
 * and, on confirm, returns the entered termreason to the parent view and closes.
 */
package kd.hr.hdm.formplugin.reg.web.applybill;

import java.util.EventObject;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * hdm_regrollbackconfirm 回退确认
 */
public final class RegRollbackPlugin extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Only the exact text true selects the batch tip; null or anything else shows the single
        // tip.
        String isBatchReg = (String) this.getView().getFormShowParameter().getCustomParam("hdm_regrollbackconfirm");
        this.getView().setVisible(HRStringUtils.equals(isBatchReg, "true"), new String[]{"batchregtipsap"});
        this.getView().setVisible(!HRStringUtils.equals(isBatchReg, "true"), new String[]{"singleregtipsap"});
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (args.getOperateKey().equals("confirm")) {
            this.getView().returnDataToParent(this.getModel().getValue("termreason"));
            this.getView().close();
        }
    }
}
