/*
 * Fills a small employee card from one assignment record. beforeBindData reads the record id from
 * the "id" custom parameter and queries "hrpi_empposorgrel" for the employee name and number, the
 * position type, and the admin org, position and job names. It then writes them into labels, and
 * the caption label switches between position and job wording depending on which name is present.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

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

public final class TransferBusinessCardPlugin extends HRDynamicFormBasePlugin {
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
        String pkId = (String)customParams.get("id");
        // Without an id the card is left unbound; when present, the id must be numeric text
        // because it is parsed to a long for the query.
        if (HRStringUtils.isEmpty(pkId)) {
            return;
        }
        // 查询任职经历信息
        DynamicObject dy = new HRBaseServiceHelper("hrpi_empposorgrel")
            .queryOriginalOne("id,employee.empnumber,employee.name,postype.name,adminorg.name,position.name,job.name",
                Long.parseLong(pkId));
        // If no record is found, every label keeps its existing value.
        if (dy != null) {
            // 姓名
            TransferPageUtil.setLabelValue(view, NAME, dy.getString("employee.name"));
            // 工号
            TransferPageUtil.setLabelValue(view, NUMBER, dy.getString("employee.empnumber"));
            // 行政组织
            TransferPageUtil.setLabelValue(view, DEPARTMENT, dy.getString("adminorg.name"));
            // 任职方式
            TransferPageUtil.setLabelValue(view, POST_TYPE, dy.getString("postype.name"));

            // 岗位或职位
            String positionTypeName = ResManager.loadKDString("岗位：", "TransferBusinessCardPlugin_2", "hr-hdm-formplugin");
            // The caption defaults to the position wording. If the position name is empty and the
            // job name is set, the caption changes to the job wording and the job name is shown.
            // If both are empty, the position label is not set but the caption still gets the
            // position wording.
            String positionName = dy.getString("position.name");
            String jobName = dy.getString("job.name");

            if (HRStringUtils.isNotEmpty(positionName)) {
                // 岗位
                TransferPageUtil.setLabelValue(view, POSITION, positionName);
            } else if (HRStringUtils.isNotEmpty(jobName)) {
                // 职位
                positionTypeName = ResManager.loadKDString("职位：", "TransferBusinessCardPlugin_1", "hr-hdm-formplugin");
                TransferPageUtil.setLabelValue(view, POSITION, jobName);
            }
            TransferPageUtil.setLabelValue(view, POST_PATTERN, positionTypeName);
        }
    }
}
