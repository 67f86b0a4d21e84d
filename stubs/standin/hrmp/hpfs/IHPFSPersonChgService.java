/*
 * Stand-in of the personnel-change application's service: the change records (hpfs_chgrecord)
 * that a bill holds pending ("0") become effective ("1") when the bill takes effect, or
 * discarded ("-1") when it is rejected or terminated.
 */
package standin.hrmp.hpfs;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class IHPFSPersonChgService {

    public int effectChgRecord(List<Long> billIds) {
        return change(billIds, "1");
    }

    public int discardChgRecord(List<Long> billIds) {
        return change(billIds, "-1");
    }

    private int change(List<Long> billIds, String status) {
        int changed = 0;
        for (DynamicObject record : Store.get().query("hpfs_chgrecord", new QFilter("billid", "in", billIds), new QFilter("datastatus", "=", "0"))) {
            record.set("datastatus", status);
            Store.get().save(record);
            changed++;
        }
        return changed;
    }
}
