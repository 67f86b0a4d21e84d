/*
 * Stand-in of the personnel-change application's licence check. The stand-in has no licence, so
 * the check refuses every employee: getLicenseMsg always returns the refusal message,
 * validateLicense shows it as an error and returns false, and checkPersonLicenses gives each
 * employee the status false with the employee's name and number.
 */
package kd.hr.hpfs.business.application.service.cert;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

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

    /** The licence of each employee: its status (false: refused) with the employee's name and number. */
    public static Map<Long, Map<String, Object>> checkPersonLicenses(Set<Long> employeeIds) {
        Map<Long, Map<String, Object>> licenses = new HashMap<>();
        for (Long employeeId : employeeIds) {
            DynamicObject employee = Store.get().load("hrpi_employee", employeeId);
            Map<String, Object> license = new HashMap<>();
            license.put("status", false);
            license.put("name", employee == null ? "" : employee.getString("name"));
            license.put("number", employee == null ? "" : employee.getString("empnumber"));
            licenses.put(employeeId, license);
        }
        return licenses;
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
