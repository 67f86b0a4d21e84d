/*
 * Holds two business status codes as strings, 1030 and 1040, read through getCode.
 */
package kd.sdk.hr.hdm.common.enums.reg;

/**
 * 转正业务状态（单据与试用期过程的 regstatus）
 */
public enum RegBusinessStatusEnum {

    /**
     * 待生效
     */
    REG_PENDINGTOBEVALID("1030"),
    /**
     * 已转正
     */
    ALREADY_REGED("1040");

    private final String code;

    RegBusinessStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
