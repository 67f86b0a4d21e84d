/*
 * Stand-in of the personnel-change application's bill template, the plug-in that every change
 * bill form carries before its own (list it first in a definition's "plugins"): when the employee
 * (bb_em_tid) is set, on the bill or on an entry row, it fills that bill's or row's records
 * before the change from the store, as the template loader does (PerChgBillTplLoadUtils): the
 * primary assignment, the labour relation status and the position-org relation.
 */
package standin.hrmp.hpfs;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sdk.hr.hpfs.utils.PerChgBillTplLoadUtils;

public class ChangeBillTemplatePlugin extends AbstractFormPlugin {

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        Object employee = e.getChangeSet()[0].getNewValue();
        if ("bb_em_tid".equals(e.getProperty().getName()) && employee instanceof DynamicObject) {
            // the bill, or the entry row (a batch bill's row is a change bill) that holds the employee
            DynamicObject bill = e.getChangeSet()[0].getDataEntity();
            PerChgBillTplLoadUtils.changeEmployee(bill, getView(), (DynamicObject) employee);
            PerChgBillTplLoadUtils.handleEmpposorOfHdm(bill, getView());
        }
    }
}
