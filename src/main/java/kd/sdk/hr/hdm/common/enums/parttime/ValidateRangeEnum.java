/*
 * Two outcomes a check can report: pass or error.
 */
package kd.sdk.hr.hdm.common.enums.parttime;

/**
 * 校验结果级别
 */
public enum ValidateRangeEnum {

    VALIDATE_PASS,
    VALIDATE_ERROR
}
