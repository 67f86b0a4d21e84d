/*
 * Stand-in of the personnel-file application's employee service: the employees of system users
 * (hrpi_employee rows by their user), from the store.
 */
package kd.hrmp.hrpi.business.application.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.api.HrApiResponse;
import standin.Store;

public interface IEmployeeApplicationService {

    static IEmployeeApplicationService getInstance() {
        return Service.INSTANCE;
    }

    /** By user id, a map holding the id of the user's employee ("employee"); users with none are left out. */
    HrApiResponse queryEmployeeByUserIds(List<Long> userIds, String fields, String scene);

    final class Service implements IEmployeeApplicationService {

        private static final Service INSTANCE = new Service();

        @Override
        public HrApiResponse queryEmployeeByUserIds(List<Long> userIds, String fields, String scene) {
            Map<Long, Map<String, Object>> employees = new HashMap<>();
            for (DynamicObject employee : Store.get().query("hrpi_employee", new QFilter("user", "in", userIds))) {
                Map<String, Object> item = new HashMap<>();
                item.put("employee", employee.getLong("id"));
                employees.put(employee.getLong("user.id"), item);
            }
            return new HrApiResponse(employees);
        }
    }
}
