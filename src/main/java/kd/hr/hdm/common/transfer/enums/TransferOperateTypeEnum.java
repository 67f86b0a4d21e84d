/*
 * Describes the batch operations save, submit and submit-and-take-effect. Each has an operation
 * key, a Chinese display name and the name of its failure-detail export file.
 */
package kd.hr.hdm.common.transfer.enums;

import java.util.Arrays;

/**
 * 批量操作类型：操作名称与失败明细导出文件名
 */
public enum TransferOperateTypeEnum {

    SAVE("save", "保存", "保存失败明细"),
    SUBMIT("submit", "提交", "提交失败明细"),
    SUBMITEFFECT("submiteffect", "提交并生效", "提交并生效失败明细");

    private final String type;

    private final String name;

    private final String detailExcelName;

    TransferOperateTypeEnum(String type, String name, String detailExcelName) {
        this.type = type;
        this.name = name;
        this.detailExcelName = detailExcelName;
    }

    public static TransferOperateTypeEnum getTransferOperateTypeByType(String type) {
        // Returns the first constant whose key equals the argument, such as SUBMIT for "submit";
        // an unknown or null key gives null.
        return Arrays.stream(values()).filter(value -> value.type.equals(type)).findFirst().orElse(null);
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDetailExcelName() {
        return detailExcelName;
    }
}
