/*
 * Backs the floating work-summary form opened by RegSelfHelpV2MobPlugin.showWorkSum. On creation
 * it copies the "message" custom parameter into worksum. After a successful save it returns the
 * edited text to the parent and closes, which triggers the parent's closedCallBack.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;

public final class RegWorkSumPlugin extends AbstractMobBillPlugIn {
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String workSum = (String) this.getView().getFormShowParameter().getCustomParam("message");
        this.getView().getModel().setValue("worksum", workSum);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult result = afterDoOperationEventArgs.getOperationResult();
        if (result != null && result.isSuccess()) {
            switch (afterDoOperationEventArgs.getOperateKey()) {
                case "save": {
                    // The value returned is the model's worksum after the save; any other
                    // operation, or a failed save, keeps the form open.
                    this.getView().returnDataToParent(this.getView().getModel().getValue("worksum"));
                    this.getView().close();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
