/* Stand-in of the position application's repository: positions (hbpm_positionhr) from the store. */
package kd.sdk.hr.hbpm.business.repository;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class PositionHrRepository {

    private static final PositionHrRepository INSTANCE = new PositionHrRepository();

    public static PositionHrRepository getInstance() {
        return INSTANCE;
    }

    /** The positions of those ids, by id. */
    public Map<Long, DynamicObject> getDynByIds(Set<Long> ids) {
        Map<Long, DynamicObject> result = new HashMap<>();
        for (DynamicObject position : Store.get().query("hbpm_positionhr", new QFilter("id", "in", ids))) {
            result.put(position.getLong("id"), position);
        }
        return result;
    }
}
