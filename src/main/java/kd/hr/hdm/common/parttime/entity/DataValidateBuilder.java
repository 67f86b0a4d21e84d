package kd.hr.hdm.common.parttime.entity;

/**
 * 构建待校验数据
 */
public class DataValidateBuilder {

    private DataValidateBuilder() {
    }

    /**
     * 单条数据，校验级别为通过
     */
    public static <T> DataValidate<T> builderSinge(T data) {
        return new DataValidate<>(data);
    }
}
