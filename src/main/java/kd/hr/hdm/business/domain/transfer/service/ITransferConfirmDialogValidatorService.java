/*
 * Exposes the confirm-arrival dialog checks through a static accessor; the predicate factories
 * themselves are public methods on the implementing class.
 */
package kd.hr.hdm.business.domain.transfer.service;

import kd.hr.hdm.business.domain.transfer.service.impl.TransferConfirmDialogValidatorServiceImpl;

/**
 * 确认到岗弹窗校验
 */
public interface ITransferConfirmDialogValidatorService {

    static ITransferConfirmDialogValidatorService getInstance() {
        return TransferConfirmDialogValidatorServiceImpl.INSTANCE;
    }
}
