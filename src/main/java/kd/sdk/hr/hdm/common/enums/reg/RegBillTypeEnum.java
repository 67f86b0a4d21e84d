/*
 * Holds the code strings 1, 2 and 3 for the three bill origins, read through getStatus.
 */
package kd.sdk.hr.hdm.common.enums.reg;

/**
 * 转正单单据类型（发起方）
 */
public enum RegBillTypeEnum {

    /**
     * 员工自助申请
     */
    EMP("1"),
    /**
     * HR发起
     */
    HR("2"),
    /**
     * 快速转正
     */
    QUICKSINGLE("3");

    private final String status;

    RegBillTypeEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
