/*
 * Defines the checks run before an employee starts a self-service transfer, reached through a
 * static accessor that returns the shared implementation; the predicate form lets callers run the
 * in-process check per employee id.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.service.impl.MyTransferNewValidatorServiceImpl;

/**
 * 我要调动：发起前的校验
 */
public interface IMyTransferNewValidatorService {

    static IMyTransferNewValidatorService getInstance() {
        return MyTransferNewValidatorServiceImpl.INSTANCE;
    }

    /**
     * 当前登录人的主任职经历；没有时不能发起调动
     */
    DynamicObject getPrimaryAssignment();

    /**
     * 员工已有HR发起且在流程中的调动单时不能再发起
     */
    Predicate<Long> inProcessByHrValidate();
}
