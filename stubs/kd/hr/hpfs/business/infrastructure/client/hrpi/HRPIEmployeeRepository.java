/* Stand-in of the personnel-change application's access to personnel files: the employment relations (hrpi_empentrel) of employees, by id or number. */
package kd.hr.hpfs.business.infrastructure.client.hrpi;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class HRPIEmployeeRepository {

    /** The current employment relations of the employees. */
    public static List<DynamicObject> listBatchEmpEntrelAttachs(String selectFields, List<Long> employeeIds) {
        return Store.get().query("hrpi_empentrel", new QFilter("employee", "in", employeeIds), new QFilter("iscurrentdata", "=", Boolean.TRUE));
    }

    /** The current employment relations of the employees of these numbers. */
    public static DynamicObject[] listBatchEmpEntrelByEmpNumber(List<String> empNumbers) {
        return Store.get().query("hrpi_empentrel", new QFilter("employee.empnumber", "in", empNumbers),
            new QFilter("iscurrentdata", "=", Boolean.TRUE)).toArray(new DynamicObject[0]);
    }
}
