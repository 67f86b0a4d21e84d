/* Stand-in of the personnel-change application's change-action helper: the change actions (hpfs_chgaction) enabled for a bill entity. */
package kd.sdk.hr.hpfs.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class ChgActionUtils {

    /** The ids of the enabled change actions whose bill entity is that one. */
    public static List<Long> getActionEnableByEntityId(String entityId) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject action : Store.get().query("hpfs_chgaction", new QFilter("enable", "=", "1"), new QFilter("billentity", "=", entityId))) {
            ids.add(action.getLong("id"));
        }
        return ids;
    }
}
