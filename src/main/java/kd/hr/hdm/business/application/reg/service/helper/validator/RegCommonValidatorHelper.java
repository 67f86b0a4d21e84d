/*
 * Decides whether a regularization ask can be started for an employee by testing, in order, for a
 * current trial period, the regularization status and resignation, and reports the first failing
 * test in a string map.
 */
package kd.hr.hdm.business.application.reg.service.helper.validator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.application.common.service.helper.PersonnelChangeServiceHelper;
import kd.hr.hdm.business.application.reg.service.helper.RegProcessServiceHelper;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;

/**
 * 转正的通用校验
 */
public class RegCommonValidatorHelper {

    private static final RegCommonValidatorHelper INSTANCE = new RegCommonValidatorHelper();

    public static RegCommonValidatorHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 能否为人员发起转正问询：有当前的试用期信息、未转正且未离职。
     * 返回 validateResult（"true"/"false"）与不通过时的提示 msg
     */
    public Map<String, String> validateAskRegStatus(Long employeeId) {
        String msg = null;
        // Passes the single id together with the flag true; an empty result array gives the
        // no-trial message.
        if (IPersonAboutService.getInstance().queryTrialPeriodByEmployeeId(Collections.singletonList(employeeId), true).length == 0) {
            msg = ResManager.loadKDString("该员工没有试用期信息，无法发起问询。", "RegCommonValidatorHelper_0", "hr-hdm-business");
        } else if ("1040".equals(RegProcessServiceHelper.getRegStatusByEmployee(employeeId))) {
            msg = ResManager.loadKDString("该员工已转正，无法发起问询。", "RegCommonValidatorHelper_1", "hr-hdm-business");
        } else if (PersonnelChangeServiceHelper.isQuit(employeeId)) {
            msg = ResManager.loadKDString("该员工已离职，无法发起问询。", "RegCommonValidatorHelper_2", "hr-hdm-business");
        }
        Map<String, String> result = new HashMap<>(2);
        // validateResult holds the text "true" or "false", not a Boolean, and msg is present only
        // when it is "false".
        result.put("validateResult", String.valueOf(msg == null));
        if (msg != null) {
            result.put("msg", msg);
        }
        return result;
    }
}
