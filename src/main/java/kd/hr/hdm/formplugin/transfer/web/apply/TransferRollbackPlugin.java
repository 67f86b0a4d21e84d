/*
 * Dialog plugin for rolling back a transfer. It shows batch or single tips depending on the
 * isBatchTransfer parameter. On confirm, it returns the chosen rollback reason id and the term
 * reason to the parent, then closes.
 */
package kd.hr.hdm.formplugin.transfer.web.apply;

import java.util.EventObject;
import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public final class TransferRollbackPlugin extends AbstractFormPlugin {


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String isBatchTransfer = (String) getView().getFormShowParameter().getCustomParam("isBatchTransfer");
        // 根据参数判断，是批量撤回动作还是单据撤回动作
        this.getView().setVisible(HRStringUtils.equals(isBatchTransfer, "true"), new String[]{"batchtipsap"});
        this.getView().setVisible(!HRStringUtils.equals(isBatchTransfer, "true"), new String[]{"singletipsap"});
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (args.getOperateKey().equals("confirm")) {
            HashMap<String, Object> returnData = new HashMap<>(16);
            DynamicObject rollBackReason = (DynamicObject) getModel().getValue("rollbackreason");

            // The reason id is sent as a string under rollBackReasonIdStr and is left out when no
            // reason is chosen, while termreason is always sent.
            if (!HRObjectUtils.isEmpty(rollBackReason)) {
                Long rollBackReasonId = rollBackReason.getLong("id");
                returnData.put("rollBackReasonIdStr", rollBackReasonId.toString());
            }
            returnData.put("termreason", getModel().getValue("termreason"));

            // The data is returned before closing so that it travels back to the parent with the
            // close.
            getView().returnDataToParent(returnData);
            getView().close();
        }
    }


}
