package kd.sdk.hr.hdm.common.enums.reg;

/**
 * 转正业务状态（单据的 regstatus）
 */
public enum RegBusinessStatusEnum {

    REG_PENDINGTOBEVALID("2", "待生效"),
    ALREADY_REGED("3", "已转正");

    private final String code;

    private final String name;

    RegBusinessStatusEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
