/*
 * Ties each mobile feedback tab to the identifier of the list control it shows; the
 * already-fed-back tab uses the bare identifier without a suffix.
 */
package kd.hr.hdm.common.reg.enums;

/**
 * 移动端转正反馈页签：各页签的反馈列表标识
 */
public enum RegFeedbackTabEnum {

    /**
     * 全部
     */
    ALL("ask_billlistap_all"),

    /**
     * 未反馈
     */
    NO_FEEDBACK("ask_billlistap_no"),

    /**
     * 已反馈
     */
    FEEDBACK("ask_billlistap");

    private final String askNumber;

    RegFeedbackTabEnum(String askNumber) {
        this.askNumber = askNumber;
    }

    public String getAskNumber() {
        return askNumber;
    }
}
