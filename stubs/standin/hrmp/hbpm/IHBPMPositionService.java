/*
 * Stand-in of the position application's position service: for the current version of each
 * position (hbpm_positionhr) by business-object id, its job grade and level schemes and the
 * grades and levels its range allows (jobgrades, joblevels).
 */
package standin.hrmp.hbpm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class IHBPMPositionService {

    public Map<Long, Object> queryJobLevelGradeRangeAndScm(List<Long> positionBoIds, Date date) {
        Map<Long, Object> result = new HashMap<>();
        for (DynamicObject position : Store.get().query("hbpm_positionhr", new QFilter("boid", "in", positionBoIds),
            new QFilter("iscurrentversion", "=", Boolean.TRUE))) {
            Map<String, Object> range = new HashMap<>();
            range.put("jobGradeData", items(position, "jobgrades"));
            range.put("jobgradescm", id(position, "jobgradescm"));
            range.put("jobLevelData", items(position, "joblevels"));
            range.put("joblevelscm", id(position, "joblevelscm"));
            result.put(position.getLong("boid"), range);
        }
        return result;
    }

    private static Long id(DynamicObject position, String field) {
        DynamicObject scheme = position.getDynamicObject(field);
        return scheme == null ? null : scheme.getLong("id");
    }

    private static List<DynamicObject> items(DynamicObject position, String field) {
        List<DynamicObject> items = new ArrayList<>();
        for (DynamicObject item : position.getDynamicObjectCollection(field)) {
            DynamicObject row = item.getDynamicObject("fbasedataid");
            if (row != null) {
                items.add(row);
            }
        }
        return items;
    }
}
