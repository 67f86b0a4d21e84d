/*
 * On this approval path the batch bill status is set to "C" before the base class saves it. After
 * the save, the effect operation runs on every entry row, and the step fails if that operation
 * reports failure.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.batch;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hdm.business.domain.transfer.service.ITransferOperationService;
import kd.hr.hdm.business.domain.utils.OperationServiceUtil;

public class BatchTransferAgreeAndEndWorkflowPlugin extends AbstractBatchTransferWorkflowPlugin implements IWorkflowPlugin {
    @Override
    protected void ownExecute(DynamicObject dynamicObject) {
        // Only the header status changes here. The entry rows' own status fields are left as
        // loaded.
        dynamicObject.set("billstatus", "C");
    }

    @Override
    protected void ownEndExecute(DynamicObject dynamicObject) {
        DynamicObjectCollection entryDyCollection = dynamicObject.getDynamicObjectCollection("entryentity");
        // Collects the id of each entryentity row in entry order. An empty entry list yields an
        // empty id list, which is still passed to effect.
        List<Long> effectBillIds = entryDyCollection.stream().map(bill -> bill.getLong("id")).collect(Collectors.toList());
        OperationResult operationResult = ITransferOperationService.getInstance().effect(effectBillIds);
        // Turns a failed OperationResult into an exception, so the workflow step fails after
        // update has already written the "C" status.
        OperationServiceUtil.operationResultThrowException(operationResult);
    }

}
