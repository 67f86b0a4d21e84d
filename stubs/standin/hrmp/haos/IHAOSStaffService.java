/*
 * Stand-in of the organisation application's staffing service: a bill's staffing occupancies
 * (haos_staffoccupy) held ("1") are released ("0") when the occupancy is aborted.
 */
package standin.hrmp.haos;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class IHAOSStaffService {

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
