/*
 * Stand-in of the personnel-file application's superior-relation service, on the stored
 * position-org relations (hrpi_empposorgrel): an org's default superiors are the posts of its
 * chargers; a post's direct superiors are the relations its "superior" field names.
 */
package standin.hrmp.hrpi;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;
import standin.Values;

public class IHRPIEmpSupRelService {

    /** Each request's org (boid) to its default superiors, as maps of "empposorgrel.id". */
    public Map<Long, List<Map<String, Object>>> querySuperiors(List<Map<String, Object>> params) {
        Map<Long, List<Map<String, Object>>> result = new HashMap<>();
        for (Map<String, Object> param : params) {
            Long org = Values.toLong(param.get("org"));
            List<Map<String, Object>> superiors = new ArrayList<>();
            for (DynamicObject relation : Store.get().query("hrpi_empposorgrel", new QFilter("adminorg.boid", "=", org),
                new QFilter("ischarge", "=", Boolean.TRUE))) {
                superiors.add(superior(relation.getLong("id")));
            }
            result.put(org, superiors);
        }
        return result;
    }

    /** Each post's (position-org relation's) direct superiors, as maps of "empposorgrel.id". */
    public Map<Long, List<Map<String, Object>>> queryDirectSuperiorByEmpPosOrgRelId(List<Long> empPosOrgRelIds, Date date) {
        Map<Long, List<Map<String, Object>>> result = new HashMap<>();
        for (Long id : empPosOrgRelIds) {
            DynamicObject relation = Store.get().load("hrpi_empposorgrel", id);
            List<Map<String, Object>> superiors = new ArrayList<>();
            for (DynamicObject item : relation == null ? new ArrayList<DynamicObject>() : relation.getDynamicObjectCollection("superior")) {
                superiors.add(superior(item.getLong("fbasedataid_id")));
            }
            result.put(id, superiors);
        }
        return result;
    }

    private static Map<String, Object> superior(long empPosOrgRelId) {
        Map<String, Object> superior = new HashMap<>();
        superior.put("empposorgrel.id", empPosOrgRelId);
        return superior;
    }
}
