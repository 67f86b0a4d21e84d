package kd.hr.hdm.business.helper.reg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正单变动后的公司、部门、岗位与职位的联动
 */
public class JobPositionChangeSupport {

    private final IDataModel model;

    private final IFormView view;

    public JobPositionChangeSupport(IDataModel model, IFormView view) {
        this.model = model;
        this.view = view;
    }

    /**
     * 人员变更后，变动后的岗位、职位取人员当前的任职经历
     */
    public void initPositionJobInfo() {
        long employeeId = model.getDataEntity().getLong("bb_em_tid.id");
        DynamicObject post = new HRBaseServiceHelper("hrpi_empposorgrel").queryOne("position,job",
            new QFilter[] {new QFilter("employee", "=", employeeId)}, null);
        if (post == null) {
            return;
        }
        model.setValue("ba_po_position", post.getDynamicObject("position"));
        model.setValue("ba_po_job", post.getDynamicObject("job"));
    }

    /**
     * 公司变更清空部门与岗位；部门变更清空不属于该部门的岗位；选了岗位时职位取岗位的职位且不可改，清空岗位后职位可改
     */
    public void handleFieldChange(PropertyChangedArgs e) {
        DynamicObject bill = model.getDataEntity();
        switch (e.getProperty().getName()) {
            case "acompany":
                model.setValue("ba_po_adminorg", null);
                model.setValue("ba_po_position", null);
                break;
            case "ba_po_adminorg":
                DynamicObject position = bill.getDynamicObject("ba_po_position");
                if (position != null && position.getLong("adminorg.id") != bill.getLong("ba_po_adminorg.id")) {
                    model.setValue("ba_po_position", null);
                }
                break;
            case "ba_po_position":
                DynamicObject newPosition = bill.getDynamicObject("ba_po_position");
                if (newPosition != null) {
                    model.setValue("ba_po_job", newPosition.getDynamicObject("job"));
                }
                view.setEnable(newPosition == null, "ba_po_job");
                break;
            default:
                break;
        }
    }
}
