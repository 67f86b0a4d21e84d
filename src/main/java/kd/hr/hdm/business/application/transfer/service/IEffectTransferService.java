/*
 * Gives access to the transfer-effect service, whose getInstance returns the shared
 * EffectTransferServiceImpl, and declares a required-field predicate over DataDiv.
 */
package kd.hr.hdm.business.application.transfer.service;

import java.util.function.Predicate;

import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.application.transfer.service.impl.EffectTransferServiceImpl;

/**
 * 调动生效应用服务
 */
public interface IEffectTransferService {

    static IEffectTransferService getInstance() {
        return EffectTransferServiceImpl.INSTANCE;
    }

    /**
     * 生效必填的单据字段已填写
     */
    Predicate<DataDiv> validateMustInputFields();
}
