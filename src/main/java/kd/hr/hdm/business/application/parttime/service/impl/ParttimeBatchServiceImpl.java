/*
 * Implements the batch part-time service as a stateless singleton over ParttimeBatchRepository and
 * ParttimeApplyRepository. rollback drives the main flow. For each batch it checks the status and
 * abandons the workflow instance. It then sets the member bills whose mid is the batch id to
 * billstatus F and parttimestatus -1. Finally it stamps the batch and saves it through update,
 * which copies header fields onto the stored bill.
 */
package kd.hr.hdm.business.application.parttime.service.impl;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hdm.business.application.parttime.service.IParttimeBatchService;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeApplyRepository;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeBatchRepository;

public class ParttimeBatchServiceImpl implements IParttimeBatchService {

    public static final ParttimeBatchServiceImpl INSTANCE = new ParttimeBatchServiceImpl();

    @Override
    public void beforeValidateDelete(AbstractFormPlugin plugin, BeforeDoOperationEventArgs args, String billStatus) {
        // Only status A, the draft state named in the message, may be deleted. Any other value,
        // including null, cancels the operation after the notification.
        if (!"A".equals(billStatus)) {
            plugin.getView().showErrorNotification(
                ResManager.loadKDString("只能删除单据状态为“暂存”的单据。", "ParttimeBatchServiceImpl_0", "hr-hdm-business"));
            args.setCancel(true);
        }
    }

    @Override
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return ParttimeBatchRepository.getInstance().query(fields, filters);
    }

    /**
     * 只更新单据头：分录的兼职人员单据由其自身更新
     */
    @Override
    public void update(DynamicObject batchBill) {
        // The stored bill keeps its own entry rows because entry properties are skipped when
        // copying, so a header save never replaces member rows.
        DynamicObject stored = ParttimeBatchRepository.getInstance().load(batchBill.getLong("id"));
        for (IDataEntityProperty property : batchBill.getDynamicObjectType().getProperties()) {
            if (!(property instanceof EntryProp)) {
                stored.set(property.getName(), batchBill.get(property));
            }
        }
        ParttimeBatchRepository.getInstance().update(stored);
    }

    @Override
    public OperationResult rollback(List<Long> batchBillIds) {
        OperationResult result = new OperationResult();
        OperationResult detail = new OperationResult();
        // One timestamp is shared by every bill in the call, so a batch's termdate matches its
        // members' modifytime.
        Date now = new Date();
        for (Long batchBillId : batchBillIds) {
            DynamicObject batchBill = ParttimeBatchRepository.getInstance().queryOne("id,billno,billstatus,termuser,termdate", batchBillId);
            String billStatus = batchBill == null ? null : batchBill.getString("billstatus");
            // Statuses B and D, submitted and in approval per the message, are the only ones
            // allowed. A missing bill yields null and fails too, and the error reports its id
            // instead of a bill number.
            if (!"B".equals(billStatus) && !"D".equals(billStatus)) {
                detail.setSuccess(false);
                detail.addErrorInfo(new OperateErrorInfo(ResManager.loadKDString("%s：只能撤回单据状态为“已提交”“审批中”的单据。",
                    "ParttimeBatchServiceImpl_1", "hr-hdm-business", batchBill == null ? batchBillId : batchBill.getString("billno")), batchBillId));
                // A failed batch is skipped rather than aborting the loop, so the remaining ids
                // are still rolled back.
                continue;
            }
            Long instanceId = WorkflowServiceHelper.getProcessInstanceIdByBusinessKey(String.valueOf(batchBillId));
            // A null or zero instance id means no process instance exists for the batch, so
            // nothing is abandoned.
            if (instanceId != null && instanceId != 0L) {
                WorkflowServiceHelper.abandon(instanceId);
            }
            DynamicObject[] bills = ParttimeApplyRepository.getInstance().query("id,billstatus,parttimestatus,modifytime",
                new QFilter("mid", "=", batchBillId).toArray(), null);
            for (DynamicObject bill : bills) {
                bill.set("billstatus", "F");
                bill.set("parttimestatus", "-1");
                bill.set("modifytime", now);
            }
            ParttimeApplyRepository.getInstance().update(bills);
            batchBill.set("billstatus", "F");
            batchBill.set("termuser", RequestContext.get().getCurrUserId());
            batchBill.set("termdate", now);
            // Saves through update, which reloads the stored bill and copies this object's header
            // properties onto it.
            update(batchBill);
            result.getSuccessPkIds().add(batchBillId);
        }
        // The rolled-back ids are in the success keys. If any batch failed, the result is marked
        // unsuccessful and the per-bill errors travel serialized under custom data result.
        if (!detail.isSuccess()) {
            result.setSuccess(false);
            result.getCustomData().put("result", SerializationUtils.serializeToBase64(detail));
        }
        return result;
    }
}
