/*
 * Maps a part-time position type code to the field that shows it: 1 to ba_po_position, 2 to
 * astdposition and 3 to bjob.
 */
package kd.sdk.hr.hdm.common.enums.parttime;

/**
 * 兼职的任职类型及其在兼职信息上显示的字段
 */
public enum PosTypeEnum {

    POSITION("1", "ba_po_position"),
    STANDARD_POSITION("2", "astdposition"),
    JOB("3", "bjob");

    private final String code;

    private final String fieldName;

    PosTypeEnum(String code, String fieldName) {
        this.code = code;
        this.fieldName = fieldName;
    }

    /**
     * 兼职信息上按任职类型显示的字段，未知类型为岗位
     */
    public static String getFiledNameOfPartTime(String positionType) {
        for (PosTypeEnum type : values()) {
            if (type.code.equals(positionType)) {
                return type.fieldName;
            }
        }
        // Any other code, null included, falls back to the position field ba_po_position.
        return POSITION.fieldName;
    }
}
