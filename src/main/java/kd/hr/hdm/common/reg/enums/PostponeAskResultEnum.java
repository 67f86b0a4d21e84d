/*
 * Lists the three answers to a probation-extension inquiry with their stored string codes: 1
 * pending, 2 agree, 3 disagree.
 */
package kd.hr.hdm.common.reg.enums;

/**
 * 延期转正问询结果
 */
public enum PostponeAskResultEnum {

    /**
     * 待反馈
     */
    PENDING_FEEDBACK("1"),

    /**
     * 同意
     */
    AGREE("2"),

    /**
     * 不同意
     */
    DISAGREE("3");

    private final String code;

    PostponeAskResultEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
