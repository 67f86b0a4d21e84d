/*
 * Stand-in of the personnel-file application's position-org relation service: the employees'
 * primary, current relations (hrpi_empposorgrel) from the store.
 */
package kd.hrmp.hrpi.business.application.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public interface IEmpPosOrgRelApplicationService {

    static IEmpPosOrgRelApplicationService getInstance() {
        return Service.INSTANCE;
    }

    /** The primary current relation of each of the employees, with the fields named. */
    DynamicObject[] queryPrimaryEmpPosOrgRelByEmployeeIds(List<Long> employeeIds, String fields);

    final class Service implements IEmpPosOrgRelApplicationService {

        private static final Service INSTANCE = new Service();

        @Override
        public DynamicObject[] queryPrimaryEmpPosOrgRelByEmployeeIds(List<Long> employeeIds, String fields) {
            return new HRBaseServiceHelper("hrpi_empposorgrel").query(fields, new QFilter[] {new QFilter("employee", "in", employeeIds),
                new QFilter("isprimary", "=", Boolean.TRUE), new QFilter("iscurrentdata", "=", Boolean.TRUE)});
        }
    }
}
