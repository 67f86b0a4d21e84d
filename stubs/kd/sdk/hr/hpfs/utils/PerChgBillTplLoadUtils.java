/*
 * Stand-in of the personnel-change application's bill-template loader: fills a change bill with
 * the employee's current records from the store: the primary assignment (bb_a_tid), the labour relation
 * status of the employment relation, the current primary position-org relation (bb_po_tid) with its org,
 * position and job, and the direct superior (a charger of the employee's org); the batch
 * templates (convertDynamicObjects) fill the primary post's relation, org, position, job,
 * company and the org's and position's business objects too. A field the bill does not have, or
 * that the caller leaves out, is skipped.
 */
package kd.sdk.hr.hpfs.utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class PerChgBillTplLoadUtils {

    public static void changeEmployee(DynamicObject bill, IFormView view, DynamicObject employee) {
        fill(bill, employee, new HashSet<>());
    }

    public static void convertDynamicObjects(DynamicObject[] bills, Set<String> ignoreFields) {
        for (DynamicObject bill : bills) {
            DynamicObject employee = bill.getDynamicObject("bb_em_tid");
            fill(bill, employee, ignoreFields);
            // the batch templates also fill the employee's primary post (position-org relation)
            DynamicObject post = primaryPost(employee == null ? 0L : employee.getLong("id"));
            set(bill, "bb_po_tid", post, ignoreFields);
            for (String field : new String[] {"adminorg", "position", "job"}) {
                set(bill, "bb_po_" + field, post == null ? null : post.get(field), ignoreFields);
            }
            // the org's and the position's business objects: their boid
            for (String field : new String[] {"adminorg", "position"}) {
                DynamicObject value = post == null ? null : post.getDynamicObject(field);
                set(bill, "bb_po_" + field + "bo", value == null ? null : value.get("boid"), ignoreFields);
            }
            set(bill, "company", post == null ? null : post.get("company"), ignoreFields);
        }
    }

    private static void fill(DynamicObject bill, DynamicObject employee, Set<String> ignoreFields) {
        long employeeId = employee == null ? 0L : employee.getLong("id");
        set(bill, "bb_em_tid", employee, ignoreFields);
        List<DynamicObject> assignments = Store.get().query("hrpi_assignment", new QFilter("employee", "=", employeeId),
            new QFilter("isprimary", "=", Boolean.TRUE));
        set(bill, "bb_a_tid", assignments.isEmpty() ? null : assignments.get(0), ignoreFields);
        DynamicObject entRel = first("hrpi_empentrel", employeeId);
        set(bill, "bb_e_laborrelstatus", entRel == null ? null : entRel.get("laborrelstatus"), ignoreFields);
    }

    /** The employee's primary current position-org relation and what it holds. */
    public static void handleEmpposorOfHdm(DynamicObject bill, IFormView view) {
        DynamicObject relation = primaryPost(bill.getLong("bb_em_tid_id"));
        Set<String> none = new HashSet<>();
        set(bill, "bb_po_tid", relation, none);
        set(bill, "bb_po_adminorg", relation == null ? null : relation.get("adminorg"), none);
        set(bill, "bb_po_position", relation == null ? null : relation.get("position"), none);
        set(bill, "bb_po_job", relation == null ? null : relation.get("job"), none);
    }

    /** The direct superior before the change (a charger of the employee's org), or after it (of the new org). */
    public static void setBillSuperior(DynamicObject bill, IFormView view, boolean before) {
        String field = before ? "bb_su_superior" : "ba_su_superior";
        DynamicObject relation = primaryPost(bill.getLong("bb_em_tid_id"));
        long orgId = before ? relation == null ? 0L : relation.getLong("adminorg_id") : bill.getLong("aorg_id");
        List<DynamicObject> chargers = Store.get().query("hrpi_empposorgrel", new QFilter("adminorg", "=", orgId),
            new QFilter("ischarge", "=", Boolean.TRUE), new QFilter("employee", "!=", bill.getLong("bb_em_tid_id")));
        if (!bill.containsProperty(field)) {
            return;
        }
        if (bill.getDynamicObjectType().getProperty(field) instanceof MulBasedataProp) {
            bill.set(field, chargers.stream().map(DynamicObject::getPkValue).toArray());
        } else {
            bill.set(field, chargers.isEmpty() ? null : chargers.get(0));
        }
    }

    /** The employee's current primary post (position-org relation). */
    private static DynamicObject primaryPost(long employeeId) {
        List<DynamicObject> posts = Store.get().query("hrpi_empposorgrel", new QFilter("employee", "=", employeeId),
            new QFilter("isprimary", "=", Boolean.TRUE), new QFilter("iscurrentdata", "=", Boolean.TRUE));
        return posts.isEmpty() ? null : posts.get(0);
    }

    private static DynamicObject first(String entity, long employeeId) {
        List<DynamicObject> rows = Store.get().query(entity, new QFilter("employee", "=", employeeId));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static void set(DynamicObject bill, String field, Object value, Set<String> ignoreFields) {
        if (bill.containsProperty(field) && !ignoreFields.contains(field)) {
            bill.set(field, value);
        }
    }
}
