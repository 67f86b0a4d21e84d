/*
 * Checks whether a regularization bill may be withdrawn and returns a DataValidate wrapper that
 * carries an error on billstatus when it may not.
 */
package kd.hr.hdm.business.application.reg.service.helper.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.sdk.hr.hdm.common.enums.parttime.ValidateRangeEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegBillStatusEnum;

/**
 * 转正申请的操作校验
 */
public class RegApplyValidatorHelper {

    private RegApplyValidatorHelper() {
    }

    /**
     * 撤销前校验：只有已提交（尚待审批）的单据可以撤销，否则校验不通过
     */
    public static DataValidate<DynamicObject> validateUnsubmit(DynamicObject regBill) {
        DataValidate<DynamicObject> dataValidate = new DataValidate<>(regBill);
        // A null bill fails the same way as any status other than ALREADYSUBMIT's code. The
        // wrapper is returned in every case, so callers must read its validator context to learn
        // the outcome.
        if (regBill == null || !RegBillStatusEnum.ALREADYSUBMIT.getCode().equals(regBill.getString("billstatus"))) {
            dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "billstatus",
                ResManager.loadKDString("只能撤销单据状态为“已提交”的单据。", "RegApplyValidatorHelper_0", "hr-hdm-business"));
        }
        return dataValidate;
    }
}
