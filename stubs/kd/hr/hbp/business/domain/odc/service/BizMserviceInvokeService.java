/* Stand-in of the HR platform: calls to other applications' services; the job grades and levels of positions, from the position rows (hbpm_positionhr). */
package kd.hr.hbp.business.domain.odc.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class BizMserviceInvokeService {

    private static final BizMserviceInvokeService INSTANCE = new BizMserviceInvokeService();

    public static BizMserviceInvokeService getInstance() {
        return INSTANCE;
    }

    /** By position id: "jobGradeData" and "jobLevelData", the grades and levels the position allows. */
    public Map<Long, Object> queryJobLevelAndJobGradeByPositionIds(List<Long> positionIds) {
        Map<Long, Object> result = new HashMap<>();
        for (DynamicObject position : Store.get().query("hbpm_positionhr", new QFilter("id", "in", positionIds))) {
            Map<String, Object> data = new HashMap<>();
            data.put("jobGradeData", items(position, "jobgrades"));
            data.put("jobLevelData", items(position, "joblevels"));
            result.put(position.getLong("id"), data);
        }
        return result;
    }

    private static List<DynamicObject> items(DynamicObject position, String field) {
        List<DynamicObject> items = new ArrayList<>();
        for (DynamicObject item : position.getDynamicObjectCollection(field)) {
            if (item.getDynamicObject("fbasedataid") != null) {
                items.add(item.getDynamicObject("fbasedataid"));
            }
        }
        return items;
    }
}
