/* Stand-in of the personnel-change application's assignment repository: assignments (hrpi_assignment) from the store. */
package kd.sdk.hr.hpfs.business.internal.Repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AssignmentRepository {

    private static final HRBaseServiceHelper ASSIGNMENT = new HRBaseServiceHelper("hrpi_assignment");

    /** The assignment of that id, or null. */
    public static DynamicObject queryById(long assignmentId) {
        return ASSIGNMENT.queryOne("", assignmentId);
    }

    /** The employee's primary assignment, or null. */
    public static DynamicObject queryPrimaryByEmployeeId(long employeeId) {
        return ASSIGNMENT.queryOne("", new QFilter[] {new QFilter("employee", "=", employeeId), new QFilter("isprimary", "=", Boolean.TRUE)}, null);
    }
}
