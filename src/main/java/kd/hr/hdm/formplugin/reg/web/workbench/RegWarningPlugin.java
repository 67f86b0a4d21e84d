/*
 * Shows two warning counts on a workbench card and opens the matching list page when either count
 * is clicked. After data binding, it builds one org and affiliated-admin-org permission filter
 * from the app id being checked. Both count queries get that same filter, so the two numbers
 * always cover the same scope. Clicks are routed by control key to a list form, which works only
 * because initialize registered both keys as clickable.
 */
package kd.hr.hdm.formplugin.reg.web.workbench;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.reg.repository.RegNearPreDateRepository;
import kd.hr.hdm.business.domain.reg.repository.RegProbationPersonQueryRepository;
import kd.hr.hdm.formplugin.reg.web.workbench.common.RegWorkBenchCardPlugin;

/**
 * 转正预警
 *
 */

public final class RegWarningPlugin extends RegWorkBenchCardPlugin {

    /**
     * 到期转正对应卡片
     */
    private static final String DUE_REG_COUNT = "dueregcount";
    /**
     * 转正临近预警对应卡片
     */
    private static final String RECENT_PRE_REG_COUNT = "recentpreregcount";

    @Override
    public void initialize() {
        super.initialize();

        // Both label keys must be registered here, or clicks on them never reach click below and
        // no list opens.
        addClickListeners(DUE_REG_COUNT, RECENT_PRE_REG_COUNT);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Keys other than the two cards take no branch here and are left to super.click.
        switch (key) {
            case DUE_REG_COUNT:
                openListPage("hdm_regduepersonquerylist");
                break;
            case RECENT_PRE_REG_COUNT:
                openListPage("hdm_regnearpredate");
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String appId = this.getView().getFormShowParameter().getCheckRightAppId();
        RegProbationPersonQueryRepository instance = RegProbationPersonQueryRepository.getInstance();
        // The filter is built once and shared by both counts, so they cannot drift apart in scope.
        QFilter orgAndAffiliateAdminOrgFilter = instance.getOrgAndAffiliateAdminOrgFilter(getView(),
                "affiliateadminorg", "org", appId);
        setDueRegCount(orgAndAffiliateAdminOrgFilter);
        setNearPreRegCount(orgAndAffiliateAdminOrgFilter);
    }

    /**
     * 到期转正人数
     */
    private void setDueRegCount(QFilter filter) {
        Label label = (Label) getView().getControl(DUE_REG_COUNT);
        int dueRgeCount = RegProbationPersonQueryRepository.getInstance().dueRgeCount(filter);
        // The raw count is passed through getDisplayText from the base card plugin before it is
        // shown.
        label.setText(getDisplayText(dueRgeCount));
    }

    /**
     * 转正临近预警
     */
    private void setNearPreRegCount(QFilter filter) {
        Label label = (Label) getView().getControl(RECENT_PRE_REG_COUNT);
        int nearPreRgeCount = RegNearPreDateRepository.getRepository().nearPreRgeCount(filter);
        label.setText(getDisplayText(nearPreRgeCount));
    }
}
