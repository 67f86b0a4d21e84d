/*
 * Opens a page in a layout chosen by configuration: convert builds a key from the entity, the
 * scene and the terminal type, then looks that key up by number in hdm_appconfig. When the
 * configured value is not empty it replaces the form id of the show parameter. When there is no
 * configured value, the parameter is left as it was. The three-argument overload always takes the
 * mobile key.
 */
package kd.hr.hdm.business.domain.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 页面布局转换：按应用配置（hdm_appconfig）中为单据、场景与终端配置的布局打开页面
 */
public class PageLayoutConvertUtil {

    private PageLayoutConvertUtil() {
    }

    /**
     * 配置项 layout.单据.场景.pc（或 mob）的值为布局的表单标识；有配置时页面改用该布局打开，没有时不变
     */
    public static void convert(FormShowParameter parameter, String entityNumber, String scene, boolean isPc) {
        // For example, entity "abc", scene "edit" and isPc true give the key "layout.abc.edit.pc".
        String configKey = String.join(".", "layout", entityNumber, scene, isPc ? "pc" : "mob");
        DynamicObject config = new HRBaseServiceHelper("hdm_appconfig").queryOne("value",
            new QFilter[] {new QFilter("number", "=", configKey)}, null);
        // A missing configuration row and an empty value are handled the same way, so the caller's
        // form id stays in place.
        String layoutFormId = config == null ? null : config.getString("value");
        if (!HRStringUtils.isEmpty(layoutFormId)) {
            parameter.setFormId(layoutFormId);
        }
    }

    /**
     * 移动端页面：按配置项 layout.单据.场景.mob 转换
     */
    public static void convert(FormShowParameter parameter, String entityNumber, String scene) {
        convert(parameter, entityNumber, scene, false);
    }
}
