/*
 * Pairs each status code, the letters A to G plus PPC, with its display name, looked up through
 * getName.
 */
package kd.sdk.hr.hdm.common.enums.reg;

/**
 * 转正单单据状态
 */
public enum RegBillStatusEnum {

    TEMPSTORAGE("A", "暂存"),
    ALREADYSUBMIT("B", "已提交"),
    APPROVEPASSED("C", "审批通过"),
    APPROVING("D", "审批中"),
    APPROVEREJECTED("E", "审批不通过"),
    ABANDONED("F", "已废弃"),
    WAITRESUBMIT("G", "待重新提交"),
    /**
     * 延期转正待确认（延期转正的评估结果尚未确认）
     */
    POSTPONECONFIRMING("PPC", "延期待确认");

    private final String code;

    private final String name;

    RegBillStatusEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    /**
     * 按状态编码取名称，未知编码为空串
     */
    public static String getName(String code) {
        // Codes compare exactly, so "a" or null match nothing and give an empty string, while "C"
        // gives 审批通过.
        for (RegBillStatusEnum status : values()) {
            if (status.code.equals(code)) {
                return status.name;
            }
        }
        return "";
    }
}
