/*
 * Holds a bill object together with the ValidateContext that validators write its results into, so
 * a predicate over DataDiv can inspect the bill and report failures in one place.
 */
package kd.hr.hdm.business.application.transfer.dto;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 待校验的单据及其校验结果
 */
public class DataDiv {

    private final DynamicObject dataEntity;

    private final ValidateContext validatorContext;

    public DataDiv(DynamicObject dataEntity, ValidateContext validatorContext) {
        this.dataEntity = dataEntity;
        this.validatorContext = validatorContext;
    }

    public DynamicObject getDynamicObject() {
        return dataEntity;
    }

    public ValidateContext getValidatorContext() {
        return validatorContext;
    }
}
