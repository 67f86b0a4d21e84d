/*
 * Shows an employee's tutors on a self-help registration bill. Before data binds, it reads the
 * employee id from the bill and queries hrpi_emptutor for that employee. If no record exists, or
 * the first record has no tutor reference, both tutor panels are hidden. Otherwise showTutorList
 * embeds a list of hdm_emptutorv2_ly rows in the viewtutorflex container, filtered by the same
 * employee.
 */
package kd.hr.hdm.formplugin.reg.web.applybill.v2;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.embedform.BeforeShowEmbedFormEvent;
import kd.bos.form.control.embedform.EmbedFormListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hpfs.business.domain.utils.RepositoryUtils;

public final class WebRegSelfHelpV2Plugin extends AbstractBillPlugIn implements EmbedFormListener {

    public void beforeShowEmbedForm(BeforeShowEmbedFormEvent beforeShowEmbedFormEvent) {
        beforeShowEmbedFormEvent.getShowParameter();
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        setTutor();
    }

    /**
     * 设置导师信息
     */
    private void setTutor() {
        // This id keys both the tutor query and the filter of the embedded list, so the two always
        // agree on which employee is shown.
        long employeeId = this.getModel().getDataEntity().getLong("bb_em_tid.id");
        //查询导师信息
        DynamicObject[] tutorList = RepositoryUtils.queryDynamicObjects("hrpi_emptutor",
            null, new QFilter[] { new QFilter("employee", "=", employeeId) });

        // Only the first returned record is checked for a tutor reference; an empty result or a
        // null array also counts as having no tutor.
        boolean existTutor = tutorList != null && tutorList.length > 0
            && tutorList[0].getDynamicObject("tutor") != null;

        if (!existTutor) {
            getView().setVisible(Boolean.FALSE, "tutorpanelap", "fs_paneltutor");
            return;
        }

        // The panels are left visible here, and the list is rendered inside them.
        showTutorList(getView(), "viewtutorflex", new QFilter("employee", "=", employeeId));
    }

    /**
     * Static so it can render into any view it is given. targetKey names the container control
     * that receives the list, and qFilter limits which rows it shows.
     */
    public static void showTutorList(IFormView view, String targetKey, QFilter qFilter) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey(targetKey);
        //指定动态表单id
        String formNumber = "hdm_emptutorv2_ly";
        FormConfig formConfig = FormMetadataCache.getListFormConfig(formNumber);
        // When the metadata gives no list form id, setFormId is not called and the list keeps its
        // default form id.
        if (formConfig != null && StringUtils.isNotBlank(formConfig.getListFormId())) {
            //指定列表界面id
            listShowParameter.setFormId(formConfig.getListFormId());
        }
        //设置是否多选
        listShowParameter.setMultiSelect(true);
        listShowParameter.setShowTitle(false);
        listShowParameter.setHasRight(true);
        // The bill form id is always hdm_emptutorv2_ly, whether or not a separate list form id was
        // found.
        listShowParameter.setBillFormId(formNumber);
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        listFilterParameter.setFilter(qFilter);
        listShowParameter.setListFilterParameter(listFilterParameter);
        listShowParameter.setHasRight(true);
        view.showForm(listShowParameter);
    }
}
