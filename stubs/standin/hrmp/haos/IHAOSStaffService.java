/*
 * Stand-in of the organisation application's staffing service: a bill's staffing occupancies
 * (haos_staffoccupy) held ("1") are released ("0") when the occupancy is aborted. An admin org
 * with a staffing number (staffnum above 0) has a vacancy while fewer occupancies are held in it.
 */
package standin.hrmp.haos;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class IHAOSStaffService {

    /** Whether the bill may occupy staffing in the org: it holds an occupancy there, or the org has a vacancy. */
    public boolean hasVacancy(Long adminOrgId, Long billId) {
        List<DynamicObject> held = Store.get().query("haos_staffoccupy", new QFilter("adminorg", "=", adminOrgId),
            new QFilter("occupystatus", "=", "1"));
        if (held.stream().anyMatch(occupy -> occupy.getLong("billid") == billId)) {
            return true;
        }
        DynamicObject org = Store.get().load("haos_adminorghr", adminOrgId);
        return org == null || org.getInt("staffnum") <= 0 || held.size() < org.getInt("staffnum");
    }

    public int abortOccupy(List<Long> billIds) {
        int released = 0;
        for (DynamicObject occupy : Store.get().query("haos_staffoccupy", new QFilter("billid", "in", billIds), new QFilter("occupystatus", "=", "1"))) {
            occupy.set("occupystatus", "0");
            Store.get().save(occupy);
            released++;
        }
        return released;
    }
}
