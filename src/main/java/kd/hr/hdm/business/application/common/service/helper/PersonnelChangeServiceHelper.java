/*
 * Reads change actions (hpfs_chgaction) to find the labor relation statuses and types each action
 * sets, and finds actions usable on the regularization bill by number or name. The lookups on
 * hpfs_chgaction each build a fresh HRBaseServiceHelper and query directly. The multi-select
 * fields are unpacked by the private references method, which the status and type lookups share.
 * isQuit instead delegates to IPersonAboutService for a single employee.
 */
package kd.hr.hdm.business.application.common.service.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;

/**
 * 人事变动：变动类型（hpfs_chgaction）配置的变动后劳动关系状态与类型
 */
public class PersonnelChangeServiceHelper {

    private PersonnelChangeServiceHelper() {
    }

    /**
     * 各变动类型配置的劳动关系状态（item1）与劳动关系类型（item2），按变动类型id
     */
    public static Tuple<Map<Long, List<DynamicObject>>, Map<Long, List<DynamicObject>>> getLabTypeAndStatusByAffActionIds(
        List<Long> affActionIds) {
        // Keys are the ids of actions actually found, so an id with no matching action is absent
        // from both maps rather than mapped to an empty list.
        Map<Long, List<DynamicObject>> statuses = new HashMap<>();
        Map<Long, List<DynamicObject>> types = new HashMap<>();
        DynamicObject[] actions = new HRBaseServiceHelper("hpfs_chgaction").query("laborrelstatus,laborreltype",
            new QFilter[] {new QFilter("id", "in", affActionIds)});
        for (DynamicObject action : actions) {
            statuses.put(action.getLong("id"), references(action, "laborrelstatus"));
            types.put(action.getLong("id"), references(action, "laborreltype"));
        }
        return new Tuple<>(statuses, types);
    }

    /**
     * 变动类型配置的劳动关系状态
     */
    public static List<DynamicObject> getLaborrelstatusDyByAffaction(DynamicObject affaction) {
        // When no action has this primary key, the result is an empty list, the same as for an
        // action with no statuses configured.
        DynamicObject action = new HRBaseServiceHelper("hpfs_chgaction").queryOne("laborrelstatus", affaction.getPkValue());
        return action == null ? new ArrayList<>() : references(action, "laborrelstatus");
    }

    /**
     * 变动类型配置的劳动关系状态id
     */
    public static List<Long> getLaborrelstatusByAffaction(DynamicObject affaction) {
        List<Long> ids = new ArrayList<>();
        getLaborrelstatusDyByAffaction(affaction).forEach(status -> ids.add(status.getLong("id")));
        return ids;
    }

    /**
     * 人员是否已离职：没有当前入离职信息或劳动关系状态不在职
     */
    public static boolean isQuit(long employeeId) {
        IPersonAboutService personAboutService = IPersonAboutService.getInstance();
        // Wraps the single id in a list for the batch lookup, then passes the relation found for
        // that id, which Map.get may return as null, to isQuit.
        return personAboutService.isQuit(personAboutService.getEmpEntRelByEmpId(Collections.singletonList(employeeId)).get(employeeId));
    }

    /**
     * 转正可用的变动类型中编码（type 为 number）或名称（type 为 name）为这些值的，按该值
     */
    public static Map<String, DynamicObject> getNewAffactionMap(String type, Set<String> values) {
        Map<String, DynamicObject> actions = new HashMap<>();
        // type serves both as the filter field and as the getter for the map key, so it must be a
        // field name such as number or name. When two actions share a value, only the one read
        // last is kept.
        for (DynamicObject action : new HRBaseServiceHelper("hpfs_chgaction").query("", new QFilter[] {
            new QFilter(type, "in", values), new QFilter("enable", "=", "1"), new QFilter("billentity", "=", "hdm_regbasebill")})) {
            actions.put(action.getString(type), action);
        }
        return actions;
    }

    /**
     * Each entry of a multi-select basedata field wraps the referenced record in fbasedataid;
     * entries whose reference is null are dropped.
     */
    private static List<DynamicObject> references(DynamicObject action, String field) {
        List<DynamicObject> values = new ArrayList<>();
        for (DynamicObject item : action.getDynamicObjectCollection(field)) {
            DynamicObject value = item.getDynamicObject("fbasedataid");
            if (value != null) {
                values.add(value);
            }
        }
        return values;
    }
}
