/* Stand-in of the personnel-file application's assignment domain service: an assignment (hrpi_assignment) read from the store. */
package kd.hrmp.hrpi.business.domain.assigment.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public interface IAssignmentDomainService {

    static IAssignmentDomainService getInstance() {
        return Service.INSTANCE;
    }

    /** The assignment of that id, or null. */
    DynamicObject query(String selectFields, Long assignmentId);

    final class Service implements IAssignmentDomainService {

        private static final Service INSTANCE = new Service();

        @Override
        public DynamicObject query(String selectFields, Long assignmentId) {
            return new HRBaseServiceHelper("hrpi_assignment").queryOne(selectFields, assignmentId);
        }
    }
}
