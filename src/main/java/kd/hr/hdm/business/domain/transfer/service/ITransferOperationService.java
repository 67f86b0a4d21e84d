/*
 * Declares effecting and submitting transfer bills by id; both report their outcome in an
 * OperationResult, and a static accessor returns the shared implementation.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;

import kd.bos.entity.operate.result.OperationResult;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferOperationServiceImpl;

/**
 * 调动单操作服务
 */
public interface ITransferOperationService {

    static ITransferOperationService getInstance() {
        return TransferOperationServiceImpl.INSTANCE;
    }

    /**
     * 调动单生效
     */
    OperationResult effect(List<Long> billIds);

    /**
     * 提交调动单
     *
     * @param billFormId 单据标识
     */
    OperationResult submit(List<Long> billIds, String billFormId);
}
