/*
 * Stand-in of the cadre application's appointment service: an employee's appointment and removal
 * relation (sihc_appointremoverel) made under a dispatch number.
 */
package standin.hrmp.sihc;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class ISIHCAppointRemoveService {

    /** The employee's relation under that dispatch number, or null. */
    public DynamicObject queryAppointRemoveRel(String appDispatchNum, Long employeeId) {
        List<DynamicObject> relations = Store.get().query("sihc_appointremoverel", new QFilter("appdispatchnum", "=", appDispatchNum),
            new QFilter("employee", "=", employeeId));
        return relations.isEmpty() ? null : relations.get(0);
    }
}
