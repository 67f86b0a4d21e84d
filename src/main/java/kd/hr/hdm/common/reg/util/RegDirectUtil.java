/*
 * Turns a probation period unit code into its display name by delegating to
 * RegDateUnitEnum.getName.
 */
package kd.hr.hdm.common.reg.util;

import kd.sdk.hr.hdm.common.enums.reg.RegDateUnitEnum;

/**
 * 转正显示文字
 */
public class RegDirectUtil {

    private RegDirectUtil() {
    }

    /**
     * 试用期单位的名称，未知单位为空串
     */
    public static String getProbationUnit(String unit) {
        return RegDateUnitEnum.getName(unit);
    }
}
