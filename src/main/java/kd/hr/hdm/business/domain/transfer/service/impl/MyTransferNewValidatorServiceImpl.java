/*
 * Guards the start of a self-service transfer. getPrimaryAssignment finds the assignment flagged
 * primary whose employee's user is the current request user. inProcessByHrValidate returns a
 * predicate that searches the transfer bills of the given employee. Both signal failure by
 * throwing a business exception with a localized message rather than by returning null or false.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.function.Predicate;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.IMyTransferNewValidatorService;
import kd.sdk.hr.hdm.common.enums.transfer.TransferOriginatorEnum;

public class MyTransferNewValidatorServiceImpl implements IMyTransferNewValidatorService {

    public static final MyTransferNewValidatorServiceImpl INSTANCE = new MyTransferNewValidatorServiceImpl();

    @Override
    public DynamicObject getPrimaryAssignment() {
        long userId = RequestContext.get().getCurrUserId();
        // Both filters apply together, so only an assignment of this user that is flagged primary
        // is loaded.
        DynamicObject assignment = new HRBaseServiceHelper("hrpi_assignment").loadDynamicObject(new QFilter[] {
            new QFilter("employee.user", "=", userId), new QFilter("isprimary", "=", Boolean.TRUE)});
        if (assignment == null) {
            throw new KDBizException(ResManager.loadKDString("未找到您的主任职信息，不能发起调动申请，请联系管理员。",
                "MyTransferNewValidatorServiceImpl_0", "hr-hdm-business"));
        }
        return assignment;
    }

    @Override
    public Predicate<Long> inProcessByHrValidate() {
        return employeeId -> {
            // Matches this employee's bills whose originator is not MY, meaning not started by the
            // employee, and whose billstatus is B or D, the states the interface treats as in
            // process.
            QFilter filter = new QFilter("bb_em_tid", "=", employeeId)
                .and(new QFilter("originator", "!=", TransferOriginatorEnum.MY.getOriginator()))
                .and(new QFilter("billstatus", "in", new String[] {"B", "D"}));
            // Only the id is loaded because just the count of matches matters.
            if (TransferBillRepository.getInstance().query("id", new QFilter[] {filter}).length > 0) {
                throw new KDBizException(ResManager.loadKDString("您有人力资源部门发起的调动申请正在审批中，暂不能发起调动申请。",
                    "MyTransferNewValidatorServiceImpl_1", "hr-hdm-business"));
            }
            // The predicate never returns false; a blocking bill throws instead, so true simply
            // means the check passed.
            return true;
        };
    }
}
