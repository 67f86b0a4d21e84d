/*
 * Gives the transfer progress states with their string codes; the codes skip 2 and run 0, 1, 3, 4.
 */
package kd.hr.hdm.common.transfer.enums;

/**
 * 调动状态
 */
public enum TransferStatusEnum {

    TO_TRANSFER("0"),
    TRANSFERING("1"),
    TRANSFER_TERM("3"),
    TRANSFERED("4");

    private final String status;

    TransferStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
