/*
 * Declares the domain operations on regularization bills: finding the bills still in a process for
 * given employees, filling the after-change labor relation status and type, and vetting an
 * unsubmit request before it runs.
 */
package kd.hr.hdm.business.domain.reg.service.bill;

import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hdm.business.domain.reg.service.impl.bill.RegBillServiceImpl;

/**
 * 转正单领域服务
 */
public interface IRegBillService {

    /**
     * Returns the one shared implementation held in a static field, so every caller works with the
     * same instance.
     */
    static IRegBillService getInstance() {
        return RegBillServiceImpl.INSTANCE;
    }

    /**
     * 人员流程中的转正单（暂存、已提交、审批中、待重新提交、审批通过），新的在前
     */
    DynamicObject[] queryBillInProcess(List<Long> employeeIds, String fields);

    /**
     * 人员流程中的转正单，全部字段
     */
    DynamicObject[] queryBillInProcess(Collection<Long> employeeIds);

    /**
     * 补充变动后的劳动关系状态与类型（已有值的不动）：同意转正时取变动类型配置的第一个，否则取变动前的
     */
    void setLabStatusAndTypeByRegComment(DynamicObject bill);

    /**
     * 撤销前校验：只有已提交的单据可以撤销，否则提示并取消操作
     */
    void beforeValidateUnSubmit(AbstractFormPlugin plugin, BeforeDoOperationEventArgs args, String billStatus);
}
