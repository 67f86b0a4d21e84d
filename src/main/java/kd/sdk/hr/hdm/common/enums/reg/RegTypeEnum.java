/*
 * Pairs the codes 1 to 3 with display names. The instance getName returns a constant's own name,
 * and the static getName finds it by code.
 */
package kd.sdk.hr.hdm.common.enums.reg;

/**
 * 转正申请类型，编码与单据类型（regbilltype）一致
 */
public enum RegTypeEnum {

    APPLY_SELF("1", "员工申请"),
    APPLY_HR("2", "HR发起"),
    APPLY_QUICK("3", "快速转正");

    private final String code;

    private final String name;

    RegTypeEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * 按编码取名称，未知编码为空串
     */
    public static String getName(String code) {
        // Matches the code exactly: "2" gives HR发起, and anything unknown or null gives an empty
        // string.
        for (RegTypeEnum type : values()) {
            if (type.code.equals(code)) {
                return type.name;
            }
        }
        return "";
    }
}
