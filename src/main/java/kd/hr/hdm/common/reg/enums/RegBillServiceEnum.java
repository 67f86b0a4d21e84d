/*
 * Gives the two severity levels of a regularization bill check, error and warning, as lowercase
 * codes.
 */
package kd.hr.hdm.common.reg.enums;

/**
 * 转正单校验结果的级别
 */
public enum RegBillServiceEnum {

    ERROR("error"),
    WARNING("warning");

    private final String code;

    RegBillServiceEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
