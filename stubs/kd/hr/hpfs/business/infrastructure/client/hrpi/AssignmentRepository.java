/* Stand-in of the personnel-change application's access to personnel files: the employees' primary assignments (hrpi_assignment). */
package kd.hr.hpfs.business.infrastructure.client.hrpi;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class AssignmentRepository {

    private static final AssignmentRepository INSTANCE = new AssignmentRepository();

    public static AssignmentRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] getPrimaryAssignments(List<Long> employeeIds) {
        return HRPIAssignmentRepository.queryPriAssignmentByEmpId("", employeeIds);
    }
}
