/*
 * Stand-in of the personnel-change application's access to personnel files: an employee is hired
 * while an employment relation (hrpi_empentrel) of theirs has a labour relation status marked as
 * hired; the job relations are the hrpi_empjobrel rows.
 */
package kd.hr.hpfs.business.infrastructure.client.hrpi;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class EmployeeRepository {

    public static boolean empIsHired(Long employeeId) {
        return !Store.get().query("hrpi_empentrel", new QFilter("employee", "=", employeeId),
            new QFilter("laborrelstatus.ishired", "=", Boolean.TRUE)).isEmpty();
    }

    /** The job relations of the employees. */
    public static DynamicObject[] getEmpJobRel(String selectFields, List<Long> employeeIds) {
        return Store.get().query("hrpi_empjobrel", new QFilter("employee", "in", employeeIds)).toArray(new DynamicObject[0]);
    }
}
