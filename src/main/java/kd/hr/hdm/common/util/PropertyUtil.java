/*
 * Tells whether a key starts with the developer id plus an underscore: with id abc, abc_name is
 * true, and a null key or developer gives false.
 */
package kd.hr.hdm.common.util;

import kd.bos.entity.ISVInfo;

/**
 * 属性工具
 */
public class PropertyUtil {

    private PropertyUtil() {
    }

    /**
     * 是否当前开发商扩展的属性：属性标识以开发商标识加下划线开头；没有开发商时都不是
     */
    public static boolean isExtProperty(String key, ISVInfo isvInfo) {
        return isvInfo != null && key != null && key.startsWith(isvInfo.getId() + "_");
    }
}
