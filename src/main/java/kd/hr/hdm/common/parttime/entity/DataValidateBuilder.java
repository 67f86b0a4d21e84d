/*
 * Wraps data items in DataValidate objects so that each item starts with its own pass-level
 * context.
 */
package kd.hr.hdm.common.parttime.entity;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * 每条数据一个，校验级别为通过
     */
    public static <T> List<DataValidate<T>> builderCollection(List<T> datas) {
        // The output keeps the input order, and an empty list gives an empty list. A null list
        // throws a NullPointerException when its size is read.
        List<DataValidate<T>> dataValidates = new ArrayList<>(datas.size());
        datas.forEach(data -> dataValidates.add(new DataValidate<>(data)));
        return dataValidates;
    }
}
