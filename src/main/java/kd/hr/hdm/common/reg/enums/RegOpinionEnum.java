/*
 * Maps inquiry feedback opinion codes to display names: 1 is agree and 0 is disagree.
 */
package kd.hr.hdm.common.reg.enums;

/**
 * 问询反馈意见
 */
public enum RegOpinionEnum {

    AGREE("1", "同意"),
    DISAGREE("0", "不同意");

    private final String number;

    private final String name;

    RegOpinionEnum(String number, String name) {
        this.number = number;
        this.name = name;
    }

    /**
     * 按编码取名称，未知编码（未反馈）为空串
     */
    public static String getNameByNumber(String number) {
        for (RegOpinionEnum opinion : values()) {
            // equals is called on the constant's code, so a null number does not throw; like any
            // other unknown code, such as 2, it yields empty text.
            if (opinion.number.equals(number)) {
                return opinion.name;
            }
        }
        return "";
    }
}
