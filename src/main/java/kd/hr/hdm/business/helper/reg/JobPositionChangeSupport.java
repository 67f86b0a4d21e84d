/*
 * Keeps the after-change company, department, position and job fields of a probation-confirmation
 * bill consistent. It works in two modes. The two-argument constructor gives a page mode that uses
 * the model and view for field linkage. The no-argument constructor gives a data mode for bills
 * outside a page, such as an Excel import. In data mode, initPositionJobInfo and handleFieldChange
 * must not be called, because both read the null model. initImportJobInfo acts only after
 * setDataSource has been given import_excel.
 */
package kd.hr.hdm.business.helper.reg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.common.util.HdmAppConfigUtil;

/**
 * 转正单变动后的公司、部门、岗位与职位的联动
 */
public class JobPositionChangeSupport {

    private final IDataModel model;

    private final IFormView view;

    /**
     * 数据来源，导入时为 import_excel
     */
    private String dataSource;

    public JobPositionChangeSupport(IDataModel model, IFormView view) {
        this.model = model;
        this.view = view;
    }

    /**
     * 不在页面上，处理单据数据（如导入）
     */
    public JobPositionChangeSupport() {
        // Leaves model and view null, so only the methods that take bills as arguments are usable.
        this(null, null);
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * 启用职位变动（应用配置 enablejobtransfer）时，变动后的职位取岗位的职位，清空职等、职级及其方案，返回 true；未启用时不处理，返回 false
     */
    public boolean clearAndBuildCommonJobInfo(DynamicObject bill) {
        if (!HdmAppConfigUtil.getBooleanConfig("enablejobtransfer")) {
            return false;
        }
        // When the bill has no position, the job is left as it is, but the grade and level fields
        // are still cleared.
        DynamicObject position = bill.getDynamicObject("ba_po_position");
        if (position != null) {
            bill.set("ba_po_job", position.getDynamicObject("job"));
        }
        for (String field : new String[] {"ajobgrade", "ajoblevel", "ajobgradescm", "ajoblevelscm"}) {
            bill.set(field, null);
        }
        return true;
    }

    /**
     * 各行政组织（按业务对象id）的负责人：任职经历id、姓名与工号
     */
    public Map<Long, List<Map<String, Object>>> getOrgChargerEmployee(List<Long> adminOrgBoIds) {
        // Organisations without a charger have no key in the map. An organisation with several
        // chargers gets one list entry per charger record.
        Map<Long, List<Map<String, Object>>> chargers = new HashMap<>();
        for (DynamicObject post : new HRBaseServiceHelper("hrpi_empposorgrel").query("", new QFilter[] {
            new QFilter("adminorg.boid", "in", adminOrgBoIds), new QFilter("ischarge", "=", Boolean.TRUE)})) {
            Map<String, Object> charger = new HashMap<>();
            charger.put("empposrel", post.getLong("id"));
            charger.put("name", post.getString("employee.name"));
            charger.put("number", post.getString("employee.empnumber"));
            // The key is the organisation's business object id, not the record id, so it matches
            // the ids passed in.
            chargers.computeIfAbsent(post.getLong("adminorg.boid"), id -> new ArrayList<>()).add(charger);
        }
        return chargers;
    }

    /**
     * 导入（数据来源 import_excel）时用变动前信息补齐的单据：变动后的职等、职级及其方案取人员当前的职位信息（已有值的不动）
     */
    public void initImportJobInfo(List<DynamicObject> bills) {
        // For any other data source, including null when setDataSource was never called, the bills
        // are not touched.
        if (!"import_excel".equals(dataSource)) {
            return;
        }
        for (DynamicObject bill : bills) {
            // One query runs per bill. A bill whose employee has no job relation record keeps its
            // fields unchanged.
            DynamicObject jobRel = new HRBaseServiceHelper("hrpi_empjobrel").queryOne("",
                new QFilter[] {new QFilter("employee", "=", bill.getLong("bb_em_tid.id"))}, null);
            if (jobRel == null) {
                continue;
            }
            // Each pair is a bill field and the job-relation field it copies from. For example, a
            // bill with ajobgrade filled and ajoblevel empty gets only ajoblevel copied.
            String[][] fields = {{"ajobgrade", "jobgrade"}, {"ajoblevel", "joblevel"}, {"ajobgradescm", "jobgradescm"}, {"ajoblevelscm", "joblevelscm"}};
            for (String[] field : fields) {
                if (bill.getDynamicObject(field[0]) == null) {
                    bill.set(field[0], jobRel.getDynamicObject(field[1]));
                }
            }
        }
    }

    /**
     * 人员变更后，变动后的岗位、职位取人员当前的任职经历
     */
    public void initPositionJobInfo() {
        // Reads the employee already set on the page model, so this should run after the employee
        // field has changed.
        long employeeId = model.getDataEntity().getLong("bb_em_tid.id");
        DynamicObject post = new HRBaseServiceHelper("hrpi_empposorgrel").queryOne("position,job",
            new QFilter[] {new QFilter("employee", "=", employeeId)}, null);
        // When the employee has no post record, the position and job keep their previous values.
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
                // A new company invalidates both the department and the position, because each of
                // them belongs to a company.
                model.setValue("ba_po_adminorg", null);
                model.setValue("ba_po_position", null);
                break;
            case "ba_po_adminorg":
                DynamicObject position = bill.getDynamicObject("ba_po_position");
                // The position is kept only when its department id equals the newly chosen
                // department id.
                if (position != null && position.getLong("adminorg.id") != bill.getLong("ba_po_adminorg.id")) {
                    model.setValue("ba_po_position", null);
                }
                break;
            case "ba_po_position":
                DynamicObject newPosition = bill.getDynamicObject("ba_po_position");
                if (newPosition != null) {
                    model.setValue("ba_po_job", newPosition.getDynamicObject("job"));
                }
                // The job is locked while a position is chosen, because it is taken from that
                // position. It becomes editable again once the position is cleared.
                view.setEnable(newPosition == null, "ba_po_job");
                break;
            default:
                break;
        }
    }
}
