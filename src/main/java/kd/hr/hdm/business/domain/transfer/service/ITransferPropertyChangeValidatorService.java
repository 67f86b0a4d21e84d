/*
 * Provides the field-change check service through a static accessor; its keep-company checks are
 * public methods on the implementing class.
 */
package kd.hr.hdm.business.domain.transfer.service;

import kd.hr.hdm.business.domain.transfer.service.impl.TransferPropertyChangeValidatorServiceImpl;

/**
 * 调动单字段变更校验
 */
public interface ITransferPropertyChangeValidatorService {

    static ITransferPropertyChangeValidatorService getInstance() {
        return TransferPropertyChangeValidatorServiceImpl.INSTANCE;
    }
}
