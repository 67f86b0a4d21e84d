/*
 * On termination, sets the batch bill status to "E" and gives each entry transferstatus "3" and
 * entry bill status "E". It then passes the entry ids to discardAffRecord and the entry rows to
 * staffAbortOccupy. The base class saves the bill after ownExecute returns.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.batch;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hdm.business.application.transfer.service.ITransferBillApplicationService;
import kd.hr.hdm.business.infrastructure.client.haos.TransferStaffService;

public class BatchTransferTerminateWorkflowPlugin extends AbstractBatchTransferWorkflowPlugin implements IWorkflowPlugin {
    @Override
    protected void ownExecute(DynamicObject dynamicObject) {
        dynamicObject.set("billstatus", "E");
        DynamicObjectCollection entryDyCollection = dynamicObject.getDynamicObjectCollection("entryentity");
        List<Long> transferBillIds = new ArrayList<>(entryDyCollection.size());
        entryDyCollection.forEach(temp -> {
            transferBillIds.add(temp.getLong("id"));
            // Termination uses transferstatus "3" where rejection uses "1". The rest of the flow,
            // including both service calls, matches the rejection plugin.
            temp.set("transferstatus", "3");
            temp.set("entrybillstatus", "E");
        });
        // These calls run before the base class update, so an exception here prevents the status
        // changes from being saved.
        ITransferBillApplicationService service = ITransferBillApplicationService.getInstance();
        service.discardAffRecord(transferBillIds);

        // haos服务增加终止后解除占编的逻辑
        TransferStaffService.getInstance().staffAbortOccupy(entryDyCollection);
    }


}
