/*
 * Narrows the base-data pickers on a mobile registration form. The change-reason picker offers
 * only reasons enabled for hdm_regbasebill. The labor-relation-status picker offers only the
 * statuses linked to the reason already chosen. The plugin registers itself as the before-select
 * listener for both controls, after the parent class has registered its own listeners.
 */
package kd.hr.hdm.formplugin.reg.common;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.application.common.service.helper.PersonnelChangeServiceHelper;
import kd.sdk.hr.hpfs.utils.ChgActionUtils;

/**
 * @Description: 移动端变动原因
 */
public final class RegMobileChgAffactionPlugin extends RegChgAffactionPlugin {

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit laborrelstatus = getView().getControl("ba_e_laborrelstatus");
        // The method returns at the first missing control. If ba_e_laborrelstatus is absent, the
        // affaction listener is never added either.
        if (laborrelstatus == null) {
            return;
        } else {
            laborrelstatus.addBeforeF7SelectListener(this);
        }
        BasedataEdit affaction = getView().getControl("affaction");
        if (affaction == null) {
            return;
        } else {
            affaction.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();
        if ("affaction".equals(fieldKey)) {
            //筛选在变动事由授权设置中有配置的事由
            List<Long> affactionIds = ChgActionUtils.getActionEnableByEntityId("hdm_regbasebill");
            // The picker page also receives the custom parameter businessvalue set to "1",
            // alongside the id filter from the enabled reasons.
            evt.getFormShowParameter().setCustomParam("businessvalue", "1");
            evt.getCustomQFilters().add(new QFilter("id", "in", affactionIds));
        } else if ("ba_e_laborrelstatus".equals(fieldKey)) {
            DynamicObject affaction = getModel().getDataEntity().getDynamicObject("affaction");
            // With no reason chosen yet, the status picker opens without an extra filter.
            if (affaction == null) {
                return;
            }
            List<Long> laborrelstatusList = PersonnelChangeServiceHelper.getLaborrelstatusByAffaction(affaction);
            // 过滤人员雇佣状态
            if (laborrelstatusList != null && laborrelstatusList.size() > 0) {
                evt.getCustomQFilters().add(new QFilter("id", "in", laborrelstatusList));
            }
        }
    }
}
