/*
 * After a successful save, submit or edit, makes rightmainpanel visible; failed results, a null
 * result and other operations leave the panel unchanged.
 */
package kd.hr.hdm.formplugin.reg.web.applybill;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;

/**
 * 转正单HR单据插件
 */
public final class RegSingleHrBillPlugin extends AbstractBillPlugIn {


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        OperationResult operationResult = e.getOperationResult();
        if (null != operationResult && operationResult.isSuccess()) {// 如果执行成功
            String operateKey = e.getOperateKey();
            switch (operateKey) {
                case "save":
                case "submit":
                case "edit":
                    getView().setVisible(true, "rightmainpanel");
                    break;
                default:
                    break;
            }
        }
    }
}
