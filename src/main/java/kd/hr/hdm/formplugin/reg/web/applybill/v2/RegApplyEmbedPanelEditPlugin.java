/*
 * Declares the embedded panels of the regularization apply bill. There is one built-in salary
 * panel, fs_salaryinfo, shown in embed_salaryinfo and tied to the ishandlesalary and isshowsalary
 * fields. Further panels come from the configuration key. For the salary panel, the enabled check
 * is answered by hpfs application parameters of the organization.
 */
package kd.hr.hdm.formplugin.reg.web.applybill.v2;

import java.util.Collections;
import java.util.List;

import kd.sdk.hr.common.bean.EmbedPanelConfig;
import kd.sdk.hr.common.plugin.embed.AbstractEmbedPanelBillTplEdit;
import kd.sdk.hr.hpfs.business.utils.AppParamUtil;

public class RegApplyEmbedPanelEditPlugin extends AbstractEmbedPanelBillTplEdit {

    public static final String DEVCONFIG_KEY_EXT_PANELS = "hdm_reg_embed_panel_ext";

    protected String getExtPanelConfigKey() {
        return DEVCONFIG_KEY_EXT_PANELS;
    }

    protected List<EmbedPanelConfig> getBasePanelConfigs() {
        return Collections.singletonList(
                new EmbedPanelConfig("fs_salaryinfo", "embed_salaryinfo",
                        "ishandlesalary", "isshowsalary")
        );
    }

    @Override
    protected boolean isParamEnabledFromService(EmbedPanelConfig config, long orgId) {
        String paramFieldKey = config.getParamFieldKey();
        // The salary panel is enabled when either of the two hpfs parameters is true for orgId.
        // Every other panel uses the parent's rule.
        if ("ishandlesalary".equals(paramFieldKey)) {
            return AppParamUtil.getHpfsAppParamOfBoolean(orgId, "salary_comp_regular")
                    || AppParamUtil.getHpfsAppParamOfBoolean(orgId, "salary_nocomp_regular");
        } else {
            return super.isParamEnabledFromService(config, orgId);
        }
    }

}
