/*
 * Stand-in of the personnel-file application's assignment service: the card fields of an
 * assignment (hrpi_assignment) or of a position-org relation (hrpi_empposorgrel): the employee's
 * id, and the business-object ids of the company and the administrative org.
 */
package kd.hrmp.hrpi.business.application.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public interface IAssignmentApplicationService {

    static IAssignmentApplicationService getInstance() {
        return Service.INSTANCE;
    }

    /** The card fields of each assignment, by assignment id. */
    Map<Long, Map<String, Object>> queryCardFields(List<Long> assignmentIds);

    /** The card fields of each position-org relation, by its id. */
    Map<Long, Map<String, Object>> queryCardFieldsByEmpPosOrgRel(List<Long> empPosOrgRelIds);

    final class Service implements IAssignmentApplicationService {

        private static final Service INSTANCE = new Service();

        @Override
        public Map<Long, Map<String, Object>> queryCardFields(List<Long> assignmentIds) {
            return cardFields("hrpi_assignment", assignmentIds);
        }

        @Override
        public Map<Long, Map<String, Object>> queryCardFieldsByEmpPosOrgRel(List<Long> empPosOrgRelIds) {
            return cardFields("hrpi_empposorgrel", empPosOrgRelIds);
        }

        private static Map<Long, Map<String, Object>> cardFields(String entity, List<Long> ids) {
            Map<Long, Map<String, Object>> result = new HashMap<>();
            for (DynamicObject row : Store.get().query(entity, new QFilter("id", "in", ids))) {
                Map<String, Object> fields = new HashMap<>();
                fields.put("employee_id", row.getLong("employee_id"));
                fields.put("company_id", row.getLong("company.boid"));
                fields.put("adminorg_id", row.getLong("adminorg.boid"));
                result.put(row.getLong("id"), fields);
            }
            return result;
        }
    }
}
