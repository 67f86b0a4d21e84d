/*
 * Presets the common filter columns of a list from org choices passed in as the custom params
 * "borg" and "baffiliateadminorg". The admin org name column gets a multi-basedata default filter
 * against haos_adminorghrf7, and the org name column gets one against bos_org, both through the
 * probation person repository.
 */
package kd.hr.hdm.formplugin.reg.web.workbench.common;

import java.util.List;

import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.reg.repository.RegProbationPersonQueryRepository;

/**
 * <p>组织权限过滤</p>
 *
 */
public final class OrgPermissionFilterListPlugin extends AbstractListPlugin {

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // Either value may be null when the caller did not set it, and it is passed to the
        // repository unchanged.
        String orgStr = (String) parameter.getCustomParam("borg");
        String affiliateAdminOrgStr = (String) parameter.getCustomParam("baffiliateadminorg");

        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        for (FilterColumn filterColumn : commonFilterColumns) {
            String fieldName = filterColumn.getFieldName();
            // Columns are matched by exact field name, and all other common columns keep their own
            // defaults.
            if (HRStringUtils.equals(fieldName, "hrpi_assignment.adminorg.name")) {
                RegProbationPersonQueryRepository.getInstance().setMulBaseDataDefaultFilter(filterColumn, "haos_adminorghrf7", affiliateAdminOrgStr);
            }
            if (HRStringUtils.equals(fieldName, "hrpi_assignment.org.name")) {
                RegProbationPersonQueryRepository.getInstance().setMulBaseDataDefaultFilter(filterColumn, "bos_org", orgStr);
            }
        }


    }
}
