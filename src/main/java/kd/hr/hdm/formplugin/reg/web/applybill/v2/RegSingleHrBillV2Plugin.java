/*
 * After a successful save, submit or edit, the workflow side panel rightmainpanel is made visible.
 * A null or unsuccessful result, or any other operation, leaves it as it was.
 */
package kd.hr.hdm.formplugin.reg.web.applybill.v2;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;

/**
 * 保存、提交、修改成功后显示流程侧边栏
 */
public final class RegSingleHrBillV2Plugin extends AbstractBillPlugIn {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        OperationResult operationResult = e.getOperationResult();
        if (null == operationResult || !operationResult.isSuccess()) {
            return;
        }
        String operateKey = e.getOperateKey();
        switch (operateKey) {
            case "save":
            case "submit":
            case "edit":
                this.getView().setVisible(Boolean.TRUE, "rightmainpanel");
                break;
            default:
                break;
        }

    }

}
