/*
 * Provides the quit check for confirming a transfer as a predicate on a DataDiv: it reads the
 * bill's employee, asks the employee repository whether that employee is still hired, and on
 * failure records a localized message under quitValidate in the validator context.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.ITransferConfirmValidatorService;
import kd.hr.hpfs.business.infrastructure.client.hrpi.EmployeeRepository;

public class TransferConfirmValidatorServiceImpl implements ITransferConfirmValidatorService {

    public static final TransferConfirmValidatorServiceImpl INSTANCE = new TransferConfirmValidatorServiceImpl();

    /**
     * 员工已离职的单据不能确认调动
     */
    public Predicate<DataDiv> quitValidate() {
        return dataDiv -> {
            DynamicObject employee = dataDiv.getDynamicObject().getDynamicObject("bb_em_tid");
            // A bill without an employee passes, so the check blocks only when an employee is
            // present and no longer hired.
            if (employee == null || EmployeeRepository.empIsHired(employee.getLong("id"))) {
                return true;
            }
            dataDiv.getValidatorContext().setResult("quitValidate", ResManager.loadKDString("员工%s已离职，不能确认到岗。",
                "TransferConfirmValidatorServiceImpl_0", "hr-hdm-business", employee.getString("name")));
            return false;
        };
    }
}
