/*
 * On approval, sets the batch bill status to "D" and gives every entry row transferstatus "1" and
 * entry bill status "D". The base class saves all of it afterwards.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.batch;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

public class BatchTransferAgreeWorkflowPlugin extends AbstractBatchTransferWorkflowPlugin implements IWorkflowPlugin {
    @Override
    protected void ownExecute(DynamicObject dynamicObject) {
        dynamicObject.set("billstatus", "D");
        DynamicObjectCollection entryDyCollection = dynamicObject.getDynamicObjectCollection("entryentity");
        // Entries are changed in place. No service is called, so no effect operation runs on this
        // path.
        entryDyCollection.forEach(temp -> {
            temp.set("transferstatus", "1");
            temp.set("entrybillstatus", "D");
        });
    }
}
