/*
 * Effects transfer bills in two phases. It first loads and validates every requested bill. Only if
 * none fails does it mark them all transferred and effective, save them in one update, and ask the
 * hpfs person-change service to effect their change records. Submission goes to the platform's
 * local submit operation. Failures come back in the OperationResult, with one error entry per
 * failing bill id.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferOperationService;
import kd.hr.hdm.business.domain.utils.OperationServiceUtil;
import kd.hr.hdm.common.transfer.enums.TransferStatusEnum;

/**
 * 调动单生效：校验通过的单据置为已调动、生效成功，并生效其人事变动记录；任一单据校验不通过则不生效
 */
public class TransferOperationServiceImpl implements ITransferOperationService {

    public static final TransferOperationServiceImpl INSTANCE = new TransferOperationServiceImpl();

    /**
     * transfereffectstatus value meaning the bill has already been effected.
     */
    private static final String EFFECTED = "1";

    @Override
    public OperationResult effect(List<Long> billIds) {
        OperationResult result = new OperationResult();
        ValidateResult validateResult = new ValidateResult();
        List<DynamicObject> bills = new ArrayList<>(billIds.size());
        for (Long billId : billIds) {
            // Loads each bill on its own by id; an id with no bill yields null, which validate
            // turns into a not-found error.
            DynamicObject bill = TransferBillRepository.getInstance().queryOne("id,billno,transferstatus,transfereffectstatus", billId);
            String error = validate(bill);
            if (error != null) {
                validateResult.addErrorInfo(new OperateErrorInfo(error, billId));
            } else {
                bills.add(bill);
            }
        }
        // All or nothing: with three ids and one terminated bill, nothing is saved and the result
        // holds that one error even though two bills passed.
        if (!validateResult.getAllErrorInfo().isEmpty()) {
            result.getValidateResult().addValidateError(validateResult);
            result.setSuccess(false);
            result.setMessage(ResManager.loadKDString("调动单生效失败。", "TransferOperationServiceImpl_0", "hr-hdm-business"));
            return result;
        }
        for (DynamicObject bill : bills) {
            bill.set("transferstatus", TransferStatusEnum.TRANSFERED.getStatus());
            bill.set("transfereffectstatus", EFFECTED);
            // Success ids are added only after every bill has passed validation.
            result.getSuccessPkIds().add(bill.getPkValue());
        }
        TransferBillRepository.getInstance().update(bills);
        // Passes the original id list, which here matches the saved bills because any validation
        // error returned earlier.
        HRMServiceHelper.invokeHRMPService("hpfs", "IHPFSPersonChgService", "effectChgRecord", new Object[]{billIds});
        return result;
    }

    @Override
    public OperationResult submit(List<Long> billIds, String billFormId) {
        // Runs the form's submit operation in process with default options; billFormId names the
        // bill form the ids belong to.
        return OperationServiceUtil.localInvokeOperation(billIds.toArray(new Long[0]), billFormId, "submit", OperateOption.create());
    }

    /**
     * Returns the first failing reason as a localized message, or null when the bill may be
     * effected; termination is checked before the already-effected state.
     */
    private String validate(DynamicObject bill) {
        if (bill == null) {
            return ResManager.loadKDString("调动单不存在。", "TransferOperationServiceImpl_1", "hr-hdm-business");
        }
        String billNo = bill.getString("billno");
        if (TransferStatusEnum.TRANSFER_TERM.getStatus().equals(bill.getString("transferstatus"))) {
            return ResManager.loadKDString("调动单%s已终止，不能生效。", "TransferOperationServiceImpl_2", "hr-hdm-business", billNo);
        }
        if (EFFECTED.equals(bill.getString("transfereffectstatus"))) {
            return ResManager.loadKDString("调动单%s已生效，不能重复生效。", "TransferOperationServiceImpl_3", "hr-hdm-business", billNo);
        }
        return null;
    }
}
