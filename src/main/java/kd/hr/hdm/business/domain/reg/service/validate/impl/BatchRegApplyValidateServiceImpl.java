/*
 * Validates starting regularization for selected trial-period records, collecting per-record
 * errors in one OperationResult instead of stopping at the first. Each id is checked in turn: the
 * record must exist, and the employee must not have quit, not be regularized, have no processing
 * regularization application for the assignment, and pass the person licence check. The first
 * failing check records an error under the trial-period id, and ids that pass go into the success
 * list. A separate predicate checks that a batch shares one org.
 */
package kd.hr.hdm.business.domain.reg.service.validate.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.hr.hdm.business.application.reg.service.helper.RegProcessServiceHelper;
import kd.hr.hdm.business.application.reg.service.helper.validator.BatchRegValidateWrapper;
import kd.hr.hdm.business.domain.reg.repository.RegApplyRepository;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.domain.reg.service.validate.IBatchRegApplyValidateService;
import kd.hr.hpfs.business.application.service.cert.HRCertValidateServiceHelper;

public class BatchRegApplyValidateServiceImpl implements IBatchRegApplyValidateService {

    public static final BatchRegApplyValidateServiceImpl INSTANCE = new BatchRegApplyValidateServiceImpl();

    /**
     * 已转正的转正状态
     */
    private static final String REGULARIZED = "1040";

    @Override
    public Predicate<List<BatchRegValidateWrapper>> validateMainOrg() {
        // Counts the distinct org_id values from each wrapper's ermanfile map, and zero or one
        // passes, so an empty list passes. For example, orgs 7, 7 and 9 give two distinct values
        // and fail.
        return wrappers -> wrappers.stream().map(wrapper -> wrapper.getData().getErmanfileMap().get("org_id"))
            .distinct().count() <= 1;
    }

    @Override
    public OperationResult regApply(List<Long> trialPeriodIds) {
        // Errors and successes build up here across all ids; one failure marks the whole result
        // unsuccessful, but later ids are still checked.
        OperationResult result = new OperationResult();
        HRBaseServiceHelper trialPeriods = new HRBaseServiceHelper("hrpi_trialperiod");
        for (Long trialPeriodId : trialPeriodIds) {
            DynamicObject trialPeriod = trialPeriods.queryOne("", trialPeriodId);
            // One query per id; a record that no longer exists gets the exist error and skips the
            // remaining checks.
            if (trialPeriod == null) {
                error(result, "exist", ResManager.loadKDString("数据已不存在，请刷新页面。", "BatchRegApplyValidateServiceImpl_0",
                    "hr-hdm-business"), trialPeriodId);
                continue;
            }
            long employeeId = trialPeriod.getLong("employee.id");
            String name = trialPeriod.getString("employee.name");
            // Checks run in a fixed order and only the first failure per id is reported, so a quit
            // employee is not checked for regularization status or licence.
            if (IPersonAboutService.getInstance().isQuit(IPersonAboutService.getInstance()
                .getEmpEntRelByEmpId(Arrays.asList(employeeId)).get(employeeId))) {
                error(result, "quit", ResManager.loadKDString("员工“%s”已离职，无法发起转正申请。", "BatchRegApplyValidateServiceImpl_1",
                    "hr-hdm-business", name), trialPeriodId);
            } else if (Objects.equals(REGULARIZED, RegProcessServiceHelper.getRegStatusByEmployee(employeeId))) {
                error(result, "regularized", ResManager.loadKDString("员工“%s”已转正，无法发起转正申请。", "BatchRegApplyValidateServiceImpl_2",
                    "hr-hdm-business", name), trialPeriodId);
            } else if (RegApplyRepository.getRepository().queryProcessingBillByAssignmentId(trialPeriod.getLong("assignment.id")) != null) {
                error(result, "processing", ResManager.loadKDString("员工“%s”已有处理中的转正申请单，无法重复发起。",
                    "BatchRegApplyValidateServiceImpl_3", "hr-hdm-business", name), trialPeriodId);
            } else {
                // The licence check runs last, only for ids that passed the other checks; a
                // non-null message becomes the error text unchanged.
                String licenceRefusal = licenceRefusal(employeeId);
                if (licenceRefusal != null) {
                    error(result, "licence", licenceRefusal, trialPeriodId);
                } else {
                    result.getSuccessPkIds().add(trialPeriodId);
                }
            }
        }
        return result;
    }

    /**
     * The licence's refusal of the employee, read from checkPersonLicenses as RegLicenseValidator
     * reads it (no entry: no licensed person found; an entry with status false: refused); null
     * when the licence allows the employee.
     */
    private static String licenceRefusal(long employeeId) {
        // Asks for one employee; a null result and a missing entry for the id both mean no
        // licensed person was found.
        Map<Long, Map<String, Object>> licences = HRCertValidateServiceHelper.checkPersonLicenses(Collections.singleton(employeeId));
        if (licences == null || !licences.containsKey(employeeId)) {
            return ResManager.loadKDString("未检查到许可人员。", "BatchRegApplyValidateServiceImpl_4", "hr-hdm-business");
        }
        Map<String, Object> licence = licences.get(employeeId);
        // An empty entry is treated as allowed; a non-empty one is refused when its status is
        // false, and the message names the person by name and number.
        if (licence.size() > 0 && !(boolean) licence.get("status")) {
            return ResManager.loadKDString("%1$s（%2$s）许可校验异常，无法发起转正，请联系系统管理员确认许可信息。",
                "BatchRegApplyValidateServiceImpl_5", "hr-hdm-business", licence.get("name"), licence.get("number"));
        }
        return null;
    }

    /**
     * Wraps one error in its own ValidateResult tied to the trial-period id, so callers can map
     * messages back to rows, and marks the whole result failed.
     */
    private static void error(OperationResult result, String errorCode, String message, Long trialPeriodId) {
        ValidateResult errors = new ValidateResult();
        errors.addErrorInfo(new OperateErrorInfo(errorCode, message, trialPeriodId));
        result.getValidateResult().addValidateError(errors);
        result.setSuccess(false);
    }
}
