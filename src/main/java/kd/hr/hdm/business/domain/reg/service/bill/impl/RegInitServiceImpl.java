/*
 * Prefills a new regularization bill in memory from one employee. It copies the employee
 * reference, name and number, the assignment and its org, the position and job, and the current
 * labor relation status and type. It also takes the dates and length from the first current
 * trial-period record. Each lookup is independent, anything not found is left untouched, and
 * nothing is saved.
 */
package kd.hr.hdm.business.domain.reg.service.bill.impl;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.hr.hdm.business.domain.reg.service.bill.IRegInitService;

public class RegInitServiceImpl implements IRegInitService {

    public static final RegInitServiceImpl INSTANCE = new RegInitServiceImpl();

    @Override
    public void initDynamicObjectByEmployee(DynamicObject bill, Long employeeId) {
        DynamicObject employee = employeeId == null ? null : new HRBaseServiceHelper("hrpi_employee").queryOne("", employeeId);
        // A null id or missing employee ends here with the bill unchanged, so no partial data is
        // written.
        if (employee == null) {
            return;
        }
        bill.set("bb_em_tid", employee);
        bill.set("name", employee.getString("name"));
        bill.set("number", employee.getString("empnumber"));
        // The same employee-only filter selects both the assignment and the position record,
        // restricted to neither primary nor current rows.
        QFilter[] ofEmployee = {new QFilter("employee", "=", employeeId)};
        DynamicObject assignment = new HRBaseServiceHelper("hrpi_assignment").queryOne("", ofEmployee, null);
        if (assignment != null) {
            bill.set("bb_a_tid", assignment);
            bill.set("org", assignment.get("org"));
        }
        DynamicObject post = new HRBaseServiceHelper("hrpi_empposorgrel").queryOne("", ofEmployee, null);
        if (post != null) {
            bill.set("bb_po_position", post.get("position"));
            bill.set("bb_po_job", post.get("job"));
        }
        // The current labor relation from the person service fills the before-change status and
        // type, which setLabStatusAndTypeByRegComment later falls back on.
        DynamicObject empEntRel = IPersonAboutService.getInstance().getEmpEntRelByEmpId(Collections.singletonList(employeeId)).get(employeeId);
        if (empEntRel != null) {
            bill.set("bb_e_laborrelstatus", empEntRel.get("laborrelstatus"));
            bill.set("bb_e_laborreltype", empEntRel.get("laborreltype"));
        }
        DynamicObject[] trialPeriods = IPersonAboutService.getInstance()
            .queryTrialPeriodByEmployeeId(Collections.singletonList(employeeId), true);
        // Only the first current trial record is used; its preenddate becomes preactualdate, the
        // base date that getPostponeInfoOfEdit adds the postponement to.
        if (trialPeriods.length > 0) {
            DynamicObject trialPeriod = trialPeriods[0];
            bill.set("trialstartdate", trialPeriod.get("trialstartdate"));
            bill.set("probation", trialPeriod.get("probation"));
            bill.set("probationunit", trialPeriod.get("probationunit"));
            bill.set("preactualdate", trialPeriod.get("preenddate"));
        }
    }
}
