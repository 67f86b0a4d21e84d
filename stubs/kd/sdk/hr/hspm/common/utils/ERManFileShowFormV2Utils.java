/*
 * Stand-in of the personnel-file application: shows an employee's personnel file (hspm_ermanfile)
 * for the employee a quick change was started for (the custom parameter quick_change_employee_id,
 * else the bill's employee).
 */
package kd.sdk.hr.hspm.common.utils;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;

public class ERManFileShowFormV2Utils {

    public static void showFromERManFileDetail(IFormView view) {
        Object employeeId = view.getFormShowParameter().getCustomParam("quick_change_employee_id");
        if (employeeId == null) {
            employeeId = view.getModel().getDataEntity().getLong("bb_em_tid_id");
        }
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("hspm_ermanfile");
        parameter.setPkId(employeeId);
        parameter.setStatus(OperationStatus.VIEW);
        view.showForm(parameter);
    }
}
