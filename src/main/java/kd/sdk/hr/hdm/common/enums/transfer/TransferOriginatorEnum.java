/*
 * Holds the originator code strings 0 to 3 for the four sources a transfer bill can come from,
 * read through getOriginator.
 */
package kd.sdk.hr.hdm.common.enums.transfer;

/**
 * 调动单来源（发起方）
 */
public enum TransferOriginatorEnum {

    /**
     * 调动申请
     */
    APPLY("0"),
    /**
     * 调出方发起
     */
    OUT("1"),
    /**
     * 调入方发起
     */
    IN("2"),
    /**
     * 我的调动（员工本人发起）
     */
    MY("3");

    private final String originator;

    TransferOriginatorEnum(String originator) {
        this.originator = originator;
    }

    public String getOriginator() {
        return originator;
    }
}
