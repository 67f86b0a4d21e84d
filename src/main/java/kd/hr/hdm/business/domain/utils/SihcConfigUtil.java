/*
 * Reads the application switch enablesihc through HdmAppConfigUtil and returns it unchanged.
 */
package kd.hr.hdm.business.domain.utils;

import kd.hr.hdm.common.util.HdmAppConfigUtil;

/**
 * 对接干部系统配置
 */
public class SihcConfigUtil {

    /**
     * 是否启用对接（应用配置项 enablesihc）
     */
    public static Boolean enableSihc() {
        return HdmAppConfigUtil.getBooleanConfig("enablesihc");
    }
}
