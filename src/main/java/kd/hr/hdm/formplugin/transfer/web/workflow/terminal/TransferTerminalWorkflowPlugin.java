/*
 * This workflow hook runs when the transfer process is terminated. Depending on a shared
 * predicate, it marks either the transfer-out or the transfer-in approval as not passed. It then
 * sets the transfer status to terminated and the bill status to "E", discards the bill's attached
 * change records and releases its staffing occupancy.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.terminal;

import com.google.common.collect.Lists;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.application.transfer.service.ITransferBillApplicationService;
import kd.hr.hdm.business.infrastructure.client.haos.TransferStaffService;
import kd.hr.hdm.common.transfer.enums.TransferInStatusEnum;
import kd.hr.hdm.common.transfer.enums.TransferOutStatusEnum;
import kd.hr.hdm.common.transfer.enums.TransferStatusEnum;
import kd.hr.hdm.common.transfer.util.TransferJudgementUtil;
import kd.hr.hdm.formplugin.transfer.web.workflow.AbstractTransferWorkflowPlugin;

public class TransferTerminalWorkflowPlugin extends AbstractTransferWorkflowPlugin {

    @Override
    protected void ownExecute(DynamicObject dynamicObject) {
        // 流程终止，更新转出或转入审批状态为审批不通过
        if (TransferJudgementUtil.whetherUpdateOutStatsu.test(dynamicObject)) {
            dynamicObject.set("transferoutstatus",
                TransferOutStatusEnum.transferOutApproveUnPass.getApproveStatus());
        } else {
            dynamicObject.set("transferinstatus",
                TransferInStatusEnum.transferInApproveUnPass.getApproveStatus());
        }
        // 调动状态置为终止
        dynamicObject.set("transferstatus", TransferStatusEnum.TRANSFER_TERM.getStatus());
        dynamicObject.set("billstatus", "E");
        // 处理附属变动
        ITransferBillApplicationService service = ITransferBillApplicationService.getInstance();

        // Record discarding works by bill id, while the staffing release takes the bill object
        // itself, which by then already carries the terminated statuses set above.
        long billId = dynamicObject.getLong("id");
        service.discardAffRecord(Lists.newArrayList(billId));
        // 终止编制占用
        TransferStaffService.getInstance().staffAbortOccupy(Collections.singletonList(dynamicObject));
    }
}
