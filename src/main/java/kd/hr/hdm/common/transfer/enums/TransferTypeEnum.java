/*
 * Codes a transfer as single (0) or batch (1), read back through getType.
 */
package kd.hr.hdm.common.transfer.enums;

/**
 * 调动类型：单个调动、批量调动
 */
public enum TransferTypeEnum {

    SINGLE("0"),
    BATCH("1");

    private final String type;

    TransferTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
