/*
 * Reacts to field changes on the regularization bill edit form. Changing the employee (bb_em_tid)
 * runs setTutor, which looks up the employee's tutor records. It either hides the tutor panels or
 * embeds a filtered tutor list into viewtutorflex. Changes to affaction and regcomment both go
 * through handleFieldChange, which sets isshowsalary from the comment and ishandlesalary. It also
 * fills the labor relation status from the chosen affaction.
 */
package kd.hr.hdm.formplugin.reg.web.applybill.v2;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.embedform.BeforeShowEmbedFormEvent;
import kd.bos.form.control.embedform.EmbedFormListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.application.common.service.helper.PersonnelChangeServiceHelper;
import kd.hr.hpfs.business.domain.utils.RepositoryUtils;
import kd.sdk.hr.hdm.common.enums.reg.RegCommentEnum;

public final class RegBaseBillV2Plugin extends HRCoreBaseBillEdit implements EmbedFormListener {
    private static final Log LOG = LogFactory.getLog(RegBaseBillV2Plugin.class);
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        getView().setVisible(Boolean.TRUE, "postypelabel1");
    }


    public void beforeShowEmbedForm(BeforeShowEmbedFormEvent beforeShowEmbedFormEvent) {
        beforeShowEmbedFormEvent.getShowParameter();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        ChangeData changeData = e.getChangeSet()[0];
        String name = e.getProperty().getName();
        // A null property name would make this string switch throw a NullPointerException.
        switch (name) {
            case "bb_em_tid":
                setTutor();
                break;
            case "affaction":
                handleFieldChange(name);
                break;
            case "regcomment":
                handleFieldChange(name);
                break;
            default:
                break;
        }
    }

    private void setTutor() {
        // An id of 0 means no employee is chosen, so the tutor panels are hidden without querying.
        long employeeId = this.getModel().getDataEntity().getLong("bb_em_tid.id");
        if (employeeId == 0L) {
            this.getView().setVisible(false, new String[]{"tutorpanelap", "fs_paneltutor"});
        } else {
            DynamicObject[] dyTutorArray = RepositoryUtils.queryDynamicObjects("hrpi_emptutor", null, new QFilter[]{new QFilter("employee", "=", employeeId)});
            // Only the first returned record is examined. If it has no tutor reference, the panels
            // are hidden even if later records have one.
            boolean existTuotor = dyTutorArray != null && dyTutorArray.length > 0;
            if (existTuotor) {
                DynamicObject dyTutor = dyTutorArray[0];
                if (dyTutor.getDynamicObject("tutor") == null) {
                    existTuotor = false;
                }

                if (!existTuotor) {
                    this.getView().setVisible(false, new String[]{"tutorpanelap", "fs_paneltutor"});
                    return;
                }

                // The embedded list uses the same employee filter, so it shows every tutor row of
                // that employee, not just the first.
                showTutorList(this.getView(), "viewtutorflex", new QFilter("employee", "=", employeeId));
            } else {
                this.getView().setVisible(false, new String[]{"tutorpanelap", "fs_paneltutor"});
            }

        }
    }

    /**
     * Opens a list inside the container targetKey of the given view, limited by qFilter. The list
     * form id is taken from the metadata cache when it is configured and not blank. Otherwise the
     * list show parameter keeps its default form. The rows belong to bill form hdm_emptutorv2_ly.
     */
    public static void showTutorList(IFormView view, String targetKey, QFilter qFilter) {
        ListShowParameter param = new ListShowParameter();
        param.getOpenStyle().setShowType(ShowType.InContainer);
        param.getOpenStyle().setTargetKey(targetKey);
        String formNumber = "hdm_emptutorv2_ly";
        FormConfig listFormConfig = FormMetadataCache.getListFormConfig(formNumber);
        if (listFormConfig != null && StringUtils.isNotBlank(listFormConfig.getListFormId())) {
            param.setFormId(listFormConfig.getListFormId());
        }

        param.setMultiSelect(true);
        param.setShowTitle(false);
        param.setHasRight(true);
        param.setBillFormId(formNumber);
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        listFilterParameter.setFilter(qFilter);
        param.setListFilterParameter(listFilterParameter);
        param.setHasRight(true);
        view.showForm(param);
    }

    private void handleFieldChange(String name) {
        DynamicObject regcomment = this.getModel().getDataEntity().getDynamicObject("regcomment");
        // A missing or disagree comment always clears isshowsalary. A comment that is neither
        // agree nor disagree leaves every field unchanged.
        if (regcomment == null || RegCommentEnum.DISAGREE.getId().equals(regcomment.getLong("id"))) {
            getModel().setValue("isshowsalary", Boolean.valueOf(false));
            return;
        }

        if (RegCommentEnum.AGREE.getId().equals(regcomment.getLong("id"))) {
            // 同意时，若需办理薪酬福利则显示福利待遇信息
            Object handlesalary = this.getModel().getValue("ishandlesalary");
            // isshowsalary is only ever set to true here. If ishandlesalary is not true, the field
            // keeps its previous value.
            if (Boolean.TRUE.equals(handlesalary)) {
                getModel().setValue("isshowsalary", Boolean.valueOf(true));
            }

            DynamicObject affaction = this.getModel().getDataEntity().getDynamicObject("affaction");
            if (HRObjectUtils.isEmpty(affaction)) {
                return;
            }

            // Only the first status is written. An empty result leaves ba_e_laborrelstatus
            // unchanged. Because this sits inside the agree branch, changing affaction has an
            // effect only while the comment is agree.
            List<DynamicObject> laborrelStatusList = PersonnelChangeServiceHelper.getLaborrelstatusDyByAffaction(affaction);
            if (HRCollUtil.isNotEmpty(laborrelStatusList)) {
                this.getModel().setValue("ba_e_laborrelstatus", laborrelStatusList.get(0));
            }
        }
    }
}
