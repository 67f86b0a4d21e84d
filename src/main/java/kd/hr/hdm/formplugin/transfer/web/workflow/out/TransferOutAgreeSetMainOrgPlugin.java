/*
 * When run on a transfer bill, this workflow hook hands the bill to the transfer bill service,
 * which sets the bill's main organization.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.out;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.formplugin.transfer.web.workflow.AbstractTransferWorkflowPlugin;

@Deprecated
public class TransferOutAgreeSetMainOrgPlugin extends AbstractTransferWorkflowPlugin implements IWorkflowPlugin {
    @Override
    protected void ownExecute(DynamicObject transferBillDy) {
        // The service takes a list, so the single bill is wrapped in an immutable one-element
        // list.
        ITransferBillService.getInstance().setAMainOrg(Collections.singletonList(transferBillDy));
    }
}
