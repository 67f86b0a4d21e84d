/*
 * Workbench card that shows a count of registration ask records and opens their query list when
 * the count label is clicked. After binding, it builds an org and affiliate admin-org filter for
 * the app whose rights are checked and passes it to regAskCount. getDisplayText then turns the
 * number into the label text.
 */
package kd.hr.hdm.formplugin.reg.web.workbench;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.reg.repository.RegProbationPersonQueryRepository;
import kd.hr.hdm.formplugin.reg.web.workbench.common.RegWorkBenchCardPlugin;

public final class RegTaskPlugin extends RegWorkBenchCardPlugin {

    private static final String REG_ASK_COUNT = "regaskcount";

    @Override
    public void initialize() {
        super.initialize();
        // The count label itself is the click target, so clicks on it reach click below.
        this.addClickListeners(new String[]{
                REG_ASK_COUNT
        });
    }

    @Override
    public void click(final EventObject evt) {
        super.click(evt);
        final Control source = (Control) evt.getSource();
        final String key = source.getKey();
        if (HRStringUtils.equals(key, REG_ASK_COUNT)) {
            openListPage("hdm_regaskquerylist");
        }
    }

    @Override
    public void afterBindData(final EventObject args) {
        super.afterBindData(args);
        IFormView formView = this.getView();
        String appId = getView().getFormShowParameter().getCheckRightAppId();
        // Filters on the assignment's admin org and org fields, scoped by the app id whose rights
        // this view checks.
        QFilter filter = RegProbationPersonQueryRepository.getInstance().getOrgAndAffiliateAdminOrgFilter(formView,
                "hrpi_assignment.adminorg", "hrpi_assignment.org", appId);
        setRegAskCount(filter);
    }

    /**
     * 设置工作台转正问询记录数
     */
    private void setRegAskCount(final QFilter filter) {
        Label label = (Label) this.getView().getControl(REG_ASK_COUNT);
        int count = RegProbationPersonQueryRepository.getInstance().regAskCount(filter);
        label.setText(getDisplayText(count));
    }

}
