/*
 * Adapts the mobile regularization bill template for embedded panels. It supplies one base salary
 * panel config and the dev-config key under which extension panels are looked up. It enables
 * salary handling when either of two app params is on. It keeps the tipsalary hint visible exactly
 * when the isshowsalary field is true.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.sdk.hr.common.bean.EmbedPanelConfig;
import kd.sdk.hr.common.plugin.embed.AbstractEmbedPanelMobBillTplEdit;
import kd.sdk.hr.hpfs.business.utils.AppParamUtil;

/**
 * 转正单据-移动端
 */
public class RegApplyEmbedPanelMobEditPlugin extends AbstractEmbedPanelMobBillTplEdit {

    public static final String DEVCONFIG_KEY_MOB_EXT_PANELS = "hdm_reg_mob_embed_panel_ext";

    private static final String KEY_TIP_SALARY = "tipsalary";

    protected String getExtPanelConfigKey() {
        return DEVCONFIG_KEY_MOB_EXT_PANELS;
    }

    protected List<EmbedPanelConfig> getBasePanelConfigs() {
        // The third argument is the param field key that isParamEnabledFromService compares
        // against "ishandlesalary".
        return Collections.singletonList(
            new EmbedPanelConfig(
                    "fs_salaryinfo",
                    "embed_salaryinfo",
                    "ishandlesalary",
                    "isshowsalary"));
    }

    /**
     * 功能点控制
     * 薪酬处理参数取决于定薪或不定薪转正的应用参数是否开启
     */
    @Override
    protected boolean isParamEnabledFromService(EmbedPanelConfig config, long orgId) {
        // 个性化处理
        String paramFieldKey = config.getParamFieldKey();
        if ("ishandlesalary".equals(paramFieldKey)) {
            // Either app param is enough. For example, salary_comp_regular off and
            // salary_nocomp_regular on gives true. All other panel configs defer to the parent's
            // check.
            return AppParamUtil.getHpfsAppParamOfBoolean(orgId, "salary_comp_regular")
                    || AppParamUtil.getHpfsAppParamOfBoolean(orgId, "salary_nocomp_regular");
        }
        return super.isParamEnabledFromService(config, orgId);
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        refreshSalaryTipVisible();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        // The tip is refreshed after binding and again only when isshowsalary changes, so other
        // field edits leave it as it is.
        if ("isshowsalary".equals(args.getProperty().getName())) {
            refreshSalaryTipVisible();
        }
    }

    /**
     * 根据是否显示薪酬信息控制薪酬提示的显示
     */
    private void refreshSalaryTipVisible() {
        boolean showSalary = this.getModel().getDataEntity().getBoolean("isshowsalary");
        this.getView().setVisible(showSalary, KEY_TIP_SALARY);
    }

}
