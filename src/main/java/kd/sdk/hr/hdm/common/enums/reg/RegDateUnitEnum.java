/*
 * Maps the unit codes D and M to their display names.
 */
package kd.sdk.hr.hdm.common.enums.reg;

/**
 * 试用期时间单位
 */
public enum RegDateUnitEnum {

    DAY("D", "天"),
    MONTH("M", "个月");

    private final String code;

    private final String name;

    RegDateUnitEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    /**
     * 按编码取名称，未知编码为空串
     */
    public static String getName(String code) {
        // The lookup is exact and case-sensitive: "M" gives 个月, while "m", null or any other code
        // give an empty string.
        for (RegDateUnitEnum unit : values()) {
            if (unit.code.equals(code)) {
                return unit.name;
            }
        }
        return "";
    }
}
