/*
 * Deprecated hook for the second transfer-in approval. It changes no fields, and after the base
 * class finishes it runs the effect operation on this one bill. A failed result is turned into a
 * KDBizException carrying the collected error messages.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.in;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.transfer.service.ITransferOperationService;
import kd.hr.hdm.formplugin.transfer.web.workflow.AbstractTransferWorkflowPlugin;

@Deprecated
public class TransferInSecondAgreeWorkflowPlugin extends AbstractTransferWorkflowPlugin {
    private final static Log LOGGER = LogFactory.getLog(TransferInSecondAgreeWorkflowPlugin.class);
    /**
     * Intentionally empty. All work for this step happens after the save.
     */
    @Override
    protected void ownExecute(DynamicObject dynamicObject) {

    }

    /**
     * Validation errors are checked first, then general operation errors. The first non-empty
     * joined message becomes the exception text.
     */
    @Override
    protected void ownEndExecute(DynamicObject bill) {
        // 直接生效
        OperationResult operationResult = ITransferOperationService.getInstance().effect(Lists.newArrayList(bill.getLong("id")));
        if(!operationResult.isSuccess()){
            ValidateResultCollection validateResult = operationResult.getValidateResult();
            List<ValidateResult> validateErrors = validateResult.getValidateErrors();
            if(!validateResult.isSuccess() && HRCollUtil.isNotEmpty(validateErrors)){
                // Only the first ValidateResult is read. Its messages are joined with semicolons,
                // so messages "x" and "y" become "x;y".
                String errInfo = validateErrors.get(0).getAllErrorInfo().stream().map(OperateInfo::getMessage).collect(Collectors.joining(";"));
                LOGGER.error("TransferInSecondAgreeWorkflowPlugin#ownEndExecute#errInfo：{}", errInfo);
                if(HRStringUtils.isNotEmpty(errInfo)){
                    throw new KDBizException(errInfo);
                }
            }
            // Reached when validation yielded no message. If this list is also empty, the method
            // returns normally even though the operation was not successful.
            List<OperateErrorInfo> allErrorInfo = operationResult.getAllErrorInfo();
            if(HRCollUtil.isNotEmpty(allErrorInfo)){
                String errInfo = allErrorInfo.stream().map(OperateInfo::getMessage).collect(Collectors.joining(";"));
                LOGGER.error("TransferInSecondAgreeWorkflowPlugin#ownEndExecute#errInfo：{}", errInfo);
                if(HRStringUtils.isNotEmpty(errInfo)){
                    throw new KDBizException(errInfo);
                }
                // Fallback when the joined error text is empty; it uses the result's own message
                // instead.
                throw new KDBizException(operationResult.getMessage());
            }
        }
    }

}
