/*
 * Holds the validation outcome for one data item: a single current level and an ordered set of
 * messages keyed by validation item. setResult writes both at once, and map2String joins the
 * messages for display.
 */
package kd.hr.hdm.common.parttime.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.sdk.hr.hdm.common.enums.parttime.ValidateRangeEnum;

/**
 * 一条数据的校验上下文：校验级别与按校验项记录的提示
 */
public class ValidatorContext {

    /**
     * Every new context starts at the pass level until some validator records a result.
     */
    private ValidateRangeEnum range = ValidateRangeEnum.VALIDATE_PASS;

    private final Map<String, String> validateResult = new LinkedHashMap<>();

    public ValidateRangeEnum getRange() {
        return range;
    }

    /**
     * 记录一个校验项的提示，并把校验级别置为给定级别
     */
    public void setResult(ValidateRangeEnum range, String key, String message) {
        // The level is overwritten rather than combined, so the last call decides the level, even
        // when it is milder than an earlier one.
        this.range = range;
        // Putting an existing key again replaces its message but keeps its original position in
        // the LinkedHashMap order.
        validateResult.put(key, message);
    }

    public Map<String, String> getValidateResult() {
        return validateResult;
    }

    /**
     * 所有提示，按记录顺序以换行连接
     */
    public String map2String() {
        // With no messages recorded, the result is the empty string.
        return String.join("\n", validateResult.values());
    }
}
