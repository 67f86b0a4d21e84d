/*
 * Opens mobile pages for regularization plugins. A single shared instance, created lazily through
 * a holder class, builds a floating show parameter for the given form id, attaches the caller's
 * map as the message custom param with a fixed caption, and shows it from the calling plugin's
 * view.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

public class RegBaseBillMobUtils {

    private RegBaseBillMobUtils() {
    }

    public static RegBaseBillMobUtils getInstance() {
        return GetRegBaseBillMobUtils.REG_BASEBILL_MOBUTILS;
    }

    /**
     * The holder class is initialised on the first getInstance call, which creates the single
     * instance.
     */
    private static class GetRegBaseBillMobUtils {
        private static RegBaseBillMobUtils REG_BASEBILL_MOBUTILS = new RegBaseBillMobUtils();
    }

    /**
     * 移动端显示界面公共方法
     * @param pageKey 界面id
     * @param plugin 调用的插件
     * @param paramMap 移动端显示参数
     */
    public void showPage(String pageKey, AbstractFormPlugin plugin, Map<String, Object> paramMap){
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(pageKey);
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        // The map is stored under message even when it is null, as showSubmitSuccess passes.
        showParameter.setCustomParam("message",paramMap);
        showParameter.setCaption(ResManager.loadKDString("\u8f6c\u6b63\u7533\u8bf7", "RegBaseBillMobUtils_0", "hr-hdm-formplugin"));
        plugin.getView().showForm(showParameter);

    }


}
