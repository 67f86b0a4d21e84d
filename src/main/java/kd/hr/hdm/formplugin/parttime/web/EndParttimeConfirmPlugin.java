/*
 * Single-record confirmation form for ending a part-time assignment: on the endparttime operation
 * it returns the chosen change action's id and the part-time end date to the parent form, then
 * closes.
 */
package kd.hr.hdm.formplugin.parttime.web;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @description 结束兼职
 */
public final class EndParttimeConfirmPlugin extends HRDynamicFormBasePlugin {

    private static final String FIELD_PARTENDDATE = "partenddate";

    private static final String END_PARTTIEM = "endparttime";


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if (HRStringUtils.equals(operateKey, END_PARTTIEM)) {

            Map<String, Object> returnData = new HashMap<String, Object>(16);

            DynamicObject action = (DynamicObject) getModel().getValue("affaction");

            // 执行变动事由不填时不执行兼职结束业务
            if (null == action) {
                // With no action chosen it returns without cancelling, so the operation continues,
                // nothing is returned and the form stays open.
                return;
            }
            Date partEndDate = (Date) getModel().getValue(FIELD_PARTENDDATE);
            // Unlike the batch form, the date is returned as a Date object rather than a formatted
            // string, and it is passed on as is when empty.
            returnData.put(FIELD_PARTENDDATE, partEndDate);
            returnData.put("affactionId", action.getLong("id"));

            getView().returnDataToParent(returnData);
            getView().close();
        }
    }

}
