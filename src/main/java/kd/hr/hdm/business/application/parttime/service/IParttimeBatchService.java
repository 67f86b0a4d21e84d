/*
 * Contract for batch part-time bills: a delete guard for form plugins, a plain query and header
 * update, and rollback of submitted batches together with their member bills. Callers obtain the
 * implementation through getInstance.
 */
package kd.hr.hdm.business.application.parttime.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.application.parttime.service.impl.ParttimeBatchServiceImpl;

/**
 * 批量兼职单应用服务
 */
public interface IParttimeBatchService {

    /**
     * Returns the single shared ParttimeBatchServiceImpl instance, so nothing is created per call.
     */
    static IParttimeBatchService getInstance() {
        return ParttimeBatchServiceImpl.INSTANCE;
    }

    /**
     * 删除前校验：只能删除暂存的单据，否则提示并取消操作
     */
    void beforeValidateDelete(AbstractFormPlugin plugin, BeforeDoOperationEventArgs args, String billStatus);

    DynamicObject[] query(String fields, QFilter[] filters);

    void update(DynamicObject batchBill);

    /**
     * 撤回：已提交或审批中的批量兼职单及其全部兼职人员单据废弃，流程作废；不可撤回时失败，明细结果以 Base64 放在自定义数据 result 中
     */
    OperationResult rollback(List<Long> batchBillIds);
}
