/*
 * Card that shows one person's part-time post. It reads the hrpi_empposorgrel record whose id
 * arrives as the "id" custom parameter. It then fills labels for name, employee number, department
 * and post type, plus either the position or the job with a matching prefix label.
 */
package kd.hr.hdm.formplugin.parttime.web;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;

/**
 * 兼职岗位卡片
 */
public final class PartBusinessCardPlugin extends HRDynamicFormBasePlugin  {



    private static final String NAME = "lbl_name";
    private static final String NUMBER = "lbl_number";
    private static final String DEPARTMENT = "lbl_department";
    private static final String POST_PATTERN = "lbl_postpattern";
    private static final String POSITION = "lbl_position";
    private static final String POST_TYPE = "lbl_postype";

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        IFormView view = this.getView();
        FormShowParameter formShowParameter = view.getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // The id arrives as a string and is parsed to a long; a blank id means no query, and the
        // labels keep their defaults.
        String id = (String) customParams.get("id");
        if (HRStringUtils.isEmpty(id)) {
            return;
        }
        // The dotted field names requested here are the same keys read back from dy below.
        DynamicObject dy = new HRBaseServiceHelper("hrpi_empposorgrel").queryOriginalOne("employee.name " +
                ", " +
                " employee.empnumber , position.name , job.name , adminorg.name , postype.name  ", Long.parseLong(id));

        // No matching record leaves every label unchanged.
        if(null != dy){
            TransferPageUtil.setLabelValue(view, NAME, dy.get("employee.name"));
            TransferPageUtil.setLabelValue(view, NUMBER, dy.get("employee.empnumber"));
            TransferPageUtil.setLabelValue(view, DEPARTMENT, dy.get("adminorg.name"));
            TransferPageUtil.setLabelValue(view, POST_TYPE, dy.get("postype.name"));
            String positionTypeName = "";
            Object position = dy.get("position.name");
            Object job = dy.get("job.name");
            // Position takes precedence over job: with both set, only the position is shown,
            // labelled as a position. With neither set, the pattern label is set to an empty
            // string and the position label is not touched.
            if(null != position){
                positionTypeName = ResManager.loadKDString("岗位：","TransferBusinessCardPlugin_2",
                        "hr-hdm-formplugin", new Object[0]);
                TransferPageUtil.setLabelValue(view, POSITION, position);
            }else if(null != job){
                positionTypeName = ResManager.loadKDString("职位：","TransferBusinessCardPlugin_1",
                        "hr-hdm-formplugin", new Object[0]);
                TransferPageUtil.setLabelValue(view, POSITION, job);
            }
            TransferPageUtil.setLabelValue(view, POST_PATTERN, positionTypeName);
        }
    }
}
