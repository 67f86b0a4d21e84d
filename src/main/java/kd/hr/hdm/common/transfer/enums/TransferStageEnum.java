/*
 * Gives the two transfer stages as the string codes 1 and 2, read back through getName.
 */
package kd.hr.hdm.common.transfer.enums;

/**
 * 调动阶段：一阶段转出审批，二阶段转入审批
 */
public enum TransferStageEnum {

    ONE("1"),
    TWO("2");

    private final String name;

    TransferStageEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
