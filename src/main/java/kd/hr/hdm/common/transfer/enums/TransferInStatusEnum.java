/*
 * Lists the transfer-in approval states with the single-letter bill status codes they share;
 * letter F has no constant here.
 */
package kd.hr.hdm.common.transfer.enums;

/**
 * 转入审批状态，取值与单据状态一致
 */
public enum TransferInStatusEnum {

    transferInInit("A"),
    transferInSubmit("B"),
    transferInApproved("C"),
    transferInApproving("D"),
    transferInApproveUnPass("E"),
    transferInReSubmit("G");

    private final String approveStatus;

    TransferInStatusEnum(String approveStatus) {
        this.approveStatus = approveStatus;
    }

    public String getApproveStatus() {
        return approveStatus;
    }
}
