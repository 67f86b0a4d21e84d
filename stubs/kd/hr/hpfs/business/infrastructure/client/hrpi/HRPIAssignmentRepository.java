/* Stand-in of the personnel-change application's access to personnel files: the employees' primary assignments (hrpi_assignment). */
package kd.hr.hpfs.business.infrastructure.client.hrpi;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class HRPIAssignmentRepository {

    public static DynamicObject[] queryPriAssignmentByEmpId(String selectFields, List<Long> employeeIds) {
        return Store.get().query("hrpi_assignment", new QFilter("employee", "in", employeeIds), new QFilter("isprimary", "=", Boolean.TRUE))
            .toArray(new DynamicObject[0]);
    }
}
