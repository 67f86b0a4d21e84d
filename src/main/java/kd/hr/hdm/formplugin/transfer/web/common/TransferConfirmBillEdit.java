/*
 * Returns the bill's effective date to the parent view and closes the form when the "confirm"
 * operation runs. The parent receives the map under "returnData", keyed by bill id. Every other
 * operation key is ignored.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

public final class TransferConfirmBillEdit extends HRCoreBaseBillEdit {

    private static final Log LOGGER = LogFactory.getLog(TransferConfirmBillEdit.class);

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {

        //操作标识
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        Map<Long, String> transferBillMap = new HashMap<>();
        if ("confirm".equals(operateKey)) {
            //设置生效日期
            DynamicObject bill = this.getModel().getDataEntity(true);
            // The date is formatted with the pattern "yyyy-MM-dd", so the value has the form
            // year-month-day, for example 2024-03-05.
            transferBillMap.put(bill.getLong("id"),HRDateTimeUtils.format(bill.getDate("b_effectivedate"),"yyyy-MM-dd"));
            HashMap<Object, Object> returnData = new HashMap<>();
            returnData.put("returnData",transferBillMap);
            //传到父当前界面
            this.getView().returnDataToParent(returnData);
            //关闭当前界面
            this.getModel().setDataChanged(false);
            this.getView().close();
        }

    }

}
