/*
 * Limits the change-reason picker on the part-time end bill to enabled reasons and fills the
 * reason from a parameter passed in by the opening page.
 */
package kd.hr.hdm.formplugin.parttime.web;

import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.formplugin.common.hpfs.CommonChgActionPlugin;
import kd.sdk.hr.hpfs.utils.ChgActionUtils;

public class ParttimeEndChgActionPlugin extends CommonChgActionPlugin {

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {

        String fieldKey = evt.getProperty().getName();

        // Only the affaction field is narrowed; other F7 fields keep their default filters.
        if ("affaction".equals(fieldKey)) {
            // The IDs are the reasons enabled for hdm_parttimeendbill, and they become an
            // in-filter on the picker.
            List<Long> affactionIds = ChgActionUtils.getActionEnableByEntityId("hdm_parttimeendbill");
            // 设置分录变动原因的业务值参数
            evt.getFormShowParameter().setCustomParam("businessvalue", "1");
            // 设置分录变动原因只有启用的变动原因
            evt.getCustomQFilters().add(new QFilter("id", "in", affactionIds));
        }
    }

    /**
     * 设置变动原因默认值
     */
    @Override
    protected void setDefaultAffaction() {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Object defaultAffactionId = formShowParameter.getCustomParam("defaultAffaction");// 默认变动原因
        // Without the defaultAffaction parameter the field is set to null, so any reason already
        // in the model is cleared.
        if (null != defaultAffactionId) {
            getModel().setValue("affaction", defaultAffactionId);
        } else {
            getModel().setValue("affaction", null);
        }

    }
}
