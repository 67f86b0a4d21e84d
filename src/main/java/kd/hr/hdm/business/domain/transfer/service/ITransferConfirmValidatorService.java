/*
 * Provides the confirm-transfer check service via a static accessor; its predicate check is
 * declared on the implementing class.
 */
package kd.hr.hdm.business.domain.transfer.service;

import kd.hr.hdm.business.domain.transfer.service.impl.TransferConfirmValidatorServiceImpl;

/**
 * 确认调动校验
 */
public interface ITransferConfirmValidatorService {

    static ITransferConfirmValidatorService getInstance() {
        return TransferConfirmValidatorServiceImpl.INSTANCE;
    }
}
