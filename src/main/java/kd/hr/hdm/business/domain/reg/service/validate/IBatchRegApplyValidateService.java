/*
 * Declares the checks run when regularization is started from trial-period people: an
 * org-consistency predicate over batch wrappers and a per-record validation that yields an
 * OperationResult.
 */
package kd.hr.hdm.business.domain.reg.service.validate;

import java.util.List;
import java.util.function.Predicate;

import kd.bos.entity.operate.result.OperationResult;
import kd.hr.hdm.business.application.reg.service.helper.validator.BatchRegValidateWrapper;
import kd.hr.hdm.business.domain.reg.service.validate.impl.BatchRegApplyValidateServiceImpl;

/**
 * 从试用期人员发起转正申请的校验
 */
public interface IBatchRegApplyValidateService {

    /**
     * Shared singleton of the implementation.
     */
    static IBatchRegApplyValidateService getInstance() {
        return BatchRegApplyValidateServiceImpl.INSTANCE;
    }

    /**
     * 各员工的人事管理组织是否一致
     */
    Predicate<List<BatchRegValidateWrapper>> validateMainOrg();

    /**
     * 发起转正操作（regapply）对选中试用期信息的校验：员工已离职、已转正或已有处理中的转正单的不能发起
     */
    OperationResult regApply(List<Long> trialPeriodIds);
}
