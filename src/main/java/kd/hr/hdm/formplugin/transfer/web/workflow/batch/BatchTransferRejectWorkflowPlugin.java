/*
 * On rejection, sets the batch bill status to "G" and gives each entry transferstatus "1" and
 * entry bill status "G". It then passes the entry ids to discardAffRecord and the entry rows to
 * staffAbortOccupy. The base class saves the bill once ownExecute returns.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.batch;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hdm.business.application.transfer.service.ITransferBillApplicationService;
import kd.hr.hdm.business.infrastructure.client.haos.TransferStaffService;

public class BatchTransferRejectWorkflowPlugin extends AbstractBatchTransferWorkflowPlugin implements IWorkflowPlugin {
    @Override
    protected void ownExecute(DynamicObject dynamicObject) {
        dynamicObject.set("billstatus","G");
        DynamicObjectCollection entryDyCollection = dynamicObject.getDynamicObjectCollection("entryentity");
        // Sized to the entry count, so the list holds exactly one id per entry row, in entry
        // order.
        List<Long> transferBillIds = new ArrayList<>(entryDyCollection.size());
        entryDyCollection.forEach(temp -> {
            transferBillIds.add(temp.getLong("id"));
            temp.set("transferstatus", "1");
            temp.set("entrybillstatus", "G");
        });

        // Both service calls run inside ownExecute, before the base class update. They act while
        // the status changes above are still unsaved, and an exception from either stops the save.
        ITransferBillApplicationService service = ITransferBillApplicationService.getInstance();
        service.discardAffRecord(transferBillIds);

        // haos服务增加驳回后解除占编的逻辑
        TransferStaffService.getInstance().staffAbortOccupy(entryDyCollection);
    }
}
