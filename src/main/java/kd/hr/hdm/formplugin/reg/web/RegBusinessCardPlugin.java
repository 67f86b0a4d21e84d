/*
 * Fills a read-only business card form from values the caller passes in when the view opens. Name
 * and number come straight from the custom parameters. Department, assignment type and position or
 * job are read from the hrpi_empposorgrel record whose id arrives as the empposrel parameter.
 * Every label is set through TransferPageUtil.setLabelValue before data binding, so nothing is
 * written to a data model.
 */
package kd.hr.hdm.formplugin.reg.web;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.hr.hpfs.business.domain.utils.RepositoryUtils;

/**
 * @Description 我的名片模板插件
 */
public final class RegBusinessCardPlugin extends HRDynamicFormBasePlugin {

    /** 姓名 */
    private static final String NAME = "lbl_name";
    /** 工号 */
    private static final String NUMBER = "lbl_number";
    /** 所属部门 */
    private static final String DEPARTMENT = "lbl_department";
    /** 岗位类型 */
    private static final String POST_PATTERN = "lbl_postpattern";
    /** 岗位 */
    private static final String POSITION = "lbl_position";
    /** 任职类型 */
    private static final String POST_TYPE = "lbl_postype";

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        IFormView view = this.getView();
        FormShowParameter formShowParameter = view.getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        String id = (String) customParams.get("empposrel");
        // The id can arrive as the text "null" as well as empty, and in either case no label is
        // filled, not even name or number.
        if (HRStringUtils.isEmpty(id) || HRStringUtils.equals("null", id)){
            return;
        }
        String name = (String) customParams.get("name");
        String number = (String) customParams.get("number");
        TransferPageUtil.setLabelValue(view,NAME,name);
        TransferPageUtil.setLabelValue(view,NUMBER,number);
        // Related names are read through dotted paths on the loaded record; if no record has this
        // id, only name and number are shown.
        DynamicObject personInfo = RepositoryUtils.queryById("hrpi_empposorgrel", Long.parseLong(id));
        if (personInfo != null) {
            TransferPageUtil.setLabelValue(view,DEPARTMENT,personInfo.get("adminorg.name"));
            TransferPageUtil.setLabelValue(view,POST_TYPE,personInfo.get("postype.name"));
            DynamicObject position = personInfo.getDynamicObject("position");
            DynamicObject job = personInfo.getDynamicObject("job");
            // The caption label and the value label are set together: a position wins over a job,
            // and with neither the caption is set to empty and the position label is left as it
            // was.
            String positionTypeName = "";
            if (position != null) {
                positionTypeName = ResManager.loadKDString("岗位：", "TransferBusinessCardPlugin_2", "hr-hdm-formplugin");
                TransferPageUtil.setLabelValue(view,POSITION,position.get("name"));
           }else if (job != null){
                positionTypeName = ResManager.loadKDString("职位：", "TransferBusinessCardPlugin_1", "hr-hdm-formplugin");
                TransferPageUtil.setLabelValue(view,POSITION,job.get("name"));
            }
            TransferPageUtil.setLabelValue(view,POST_PATTERN,positionTypeName);
        }
    }
}
