/*
 * Passes a view straight to TransferCommonUtil.getMenuFlag and returns its menu flag unchanged.
 */
package kd.hr.hdm.common.util;

import kd.bos.form.IFormView;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

/**
 * 人事异动页面公共方法
 */
public class HdmFormViewUtil {

    /**
     * 菜单标识：页面参数menuflag，没有时按页面判断
     */
    public static String getMenuFlag(IFormView view) {
        return TransferCommonUtil.getMenuFlag(view);
    }
}
