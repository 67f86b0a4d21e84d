/*
 * Prepares imported batch regularization entries. For each entry that has an employee, it copies
 * the employee's name into personname and, when no assignment is set, lets
 * PerChgBillTplLoadUtils.changeEmployee fill the entry from that employee.
 */
package kd.hr.hdm.business.application.reg.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hdm.business.application.reg.service.IBatchRegService;
import kd.sdk.hr.hpfs.utils.PerChgBillTplLoadUtils;

public class BatchRegServiceImpl implements IBatchRegService {

    public static final BatchRegServiceImpl INSTANCE = new BatchRegServiceImpl();

    @Override
    public void fillDynamicObjectCollection4Import(DynamicObjectCollection entries) {
        for (DynamicObject entry : entries) {
            DynamicObject employee = entry.getDynamicObject("bb_em_tid");
            // Entries without an employee are left untouched.
            if (employee == null) {
                continue;
            }
            entry.set("personname", employee.getString("name"));
            // An entry that already has an assignment keeps it; changeEmployee runs only when the
            // assignment is empty.
            if (entry.getDynamicObject("bb_a_tid") == null) {
                PerChgBillTplLoadUtils.changeEmployee(entry, null, employee);
            }
        }
    }
}
