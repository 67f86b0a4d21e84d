/*
 * Translates a probation process status code into a localized name by switching over four fixed
 * codes.
 */
package kd.hr.hdm.common.reg.util;

import kd.bos.dataentity.resource.ResManager;

/**
 * 试用期过程的转正状态（hdm_regprocess.regstatus）
 */
public class RegStatusUtil {

    private RegStatusUtil() {
    }

    /**
     * 转正状态的名称：1010 待转正、1020 转正中、1030 待生效、1040 已转正，其他为空串
     */
    public static String getRegStatusDesc(String regStatus) {
        // This guard is needed because a switch on a null String throws NullPointerException.
        if (regStatus == null) {
            return "";
        }
        switch (regStatus) {
            case "1010":
                // Each name is loaded from the hr-hdm-common bundle under keys RegStatusUtil_0 to
                // RegStatusUtil_3, with the Chinese text as the default.
                return ResManager.loadKDString("待转正", "RegStatusUtil_0", "hr-hdm-common");
            case "1020":
                return ResManager.loadKDString("转正中", "RegStatusUtil_1", "hr-hdm-common");
            case "1030":
                return ResManager.loadKDString("待生效", "RegStatusUtil_2", "hr-hdm-common");
            case "1040":
                return ResManager.loadKDString("已转正", "RegStatusUtil_3", "hr-hdm-common");
            default:
                return "";
        }
    }
}
