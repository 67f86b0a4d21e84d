/*
 * Mirrors TransferInStatusEnum for transfer-out approval, using the same bill status letters A to
 * E and G, without F.
 */
package kd.hr.hdm.common.transfer.enums;

/**
 * 转出审批状态，取值与单据状态一致
 */
public enum TransferOutStatusEnum {

    transferOutInit("A"),
    transferOutSubmit("B"),
    transferOutApproved("C"),
    transferOutApproving("D"),
    transferOutApproveUnPass("E"),
    transferOutReSubmit("G");

    private final String approveStatus;

    TransferOutStatusEnum(String approveStatus) {
        this.approveStatus = approveStatus;
    }

    public String getApproveStatus() {
        return approveStatus;
    }
}
