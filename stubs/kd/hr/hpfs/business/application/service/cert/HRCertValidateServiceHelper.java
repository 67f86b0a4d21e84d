/*
 * Stand-in of the personnel-change application's licence check. The stand-in has no licence, so
 * the check refuses every employee: getLicenseMsg always returns the refusal message, and
 * validateLicense shows it as an error and returns false.
 */
package kd.hr.hpfs.business.application.service.cert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import standin.Store;

public class HRCertValidateServiceHelper {

    /** The refusal message for doing that business for the employee. */
    public static String getLicenseMsg(long employeeId, String businessName) {
        DynamicObject employee = Store.get().load("hrpi_employee", employeeId);
        String name = employee == null ? String.valueOf(employeeId) : employee.getString("name");
        return String.format("当前许可不支持为员工“%s”办理%s业务，请联系管理员。", name, businessName);
    }

    /** Checks the licence for doing that business for the employee: it refuses, shows why on the form and returns false. */
    public static boolean validateLicense(IFormView view, Long employeeId, String businessName, Object context) {
        licenseValidateResultShow(view, getLicenseMsg(employeeId, businessName));
        return false;
    }

    /** Shows the licence check's message on the form. */
    public static void licenseValidateResultShow(IFormView view, String message) {
        view.showErrorNotification(message);
    }

    /** Whether the licence allows that business for the employee; a refusal is shown on the form as an error. */
    public static boolean validateLicense(IFormView view, long employeeId, String businessName, Object ignored) {
        licenseValidateResultShow(view, getLicenseMsg(employeeId, businessName));
        return false;
    }
}
