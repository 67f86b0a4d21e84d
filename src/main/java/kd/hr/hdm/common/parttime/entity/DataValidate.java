/*
 * Pairs a piece of data with its own ValidatorContext. Each instance gets a fresh context, which
 * starts at the pass level.
 */
package kd.hr.hdm.common.parttime.entity;

/**
 * 待校验的数据与其校验上下文
 */
public class DataValidate<T> {

    private final T data;

    /**
     * Final and created once per instance, so validators record all their results on the same
     * context.
     */
    private final ValidatorContext validatorContext = new ValidatorContext();

    public DataValidate(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public ValidatorContext getValidatorContext() {
        return validatorContext;
    }
}
