/*
 * This workflow hook does nothing while the step runs. When the step ends, it puts the bill into
 * effect through the transfer operation service, and if that operation fails it joins the returned
 * error messages and throws them as a business exception.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.out;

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

/**
 * 类TransferOutSecondAgreeWorkflowPlugin的实现：
 * 已作废
 * 
 */
@Deprecated
public class TransferOutSecondAgreeWorkflowPlugin extends AbstractTransferWorkflowPlugin {

    private static final Log LOGGER = LogFactory.getLog(TransferOutSecondAgreeWorkflowPlugin.class);

    /**
     * Nothing is written to the bill during the step; all the work happens in ownEndExecute.
     */
    @Override
    protected void ownExecute(DynamicObject dynamicObject) {
    }

    @Override
    protected void ownEndExecute(DynamicObject bill) {
        // 生效单据
        Long id = bill.getLong("id");
        // Only the bill's id is sent, wrapped in a one-element list.
        OperationResult operationResult =
            ITransferOperationService.getInstance().effect(Lists.newArrayList(id));
        if (!operationResult.isSuccess()) {
            // 失败了需要返回提示信息
            ValidateResultCollection validateResult = operationResult.getValidateResult();
            List<ValidateResult> validateErrors = validateResult.getValidateErrors();
            // Validation errors are checked first, and only the first validation result's messages
            // are joined; for example, messages "a" and "b" become "a;b".
            if (!validateResult.isSuccess() && HRCollUtil.isNotEmpty(validateErrors)) {
                String errInfo = validateErrors.get(0).getAllErrorInfo().stream().map(OperateInfo::getMessage)
                    .collect(Collectors.joining(";"));
                LOGGER.error("TransferOutSecondAgreeWorkflowPlugin#ownEndExecute#errInfo：{}", errInfo);
                // If the joined message is empty, nothing is thrown here, so control falls through
                // to the operation-level errors.
                if (HRStringUtils.isNotEmpty(errInfo)) {
                    throw new KDBizException(errInfo);
                }
            }
            // If the operation failed but reports neither validation errors nor operation errors,
            // the method returns without throwing.
            List<OperateErrorInfo> allErrorInfo = operationResult.getAllErrorInfo();
            if (HRCollUtil.isNotEmpty(allErrorInfo)) {
                String errInfo = allErrorInfo.stream().map(OperateInfo::getMessage)
                    .collect(Collectors.joining(";"));
                LOGGER.error("TransferOutSecondAgreeWorkflowPlugin#ownEndExecute#errInfo：{}", errInfo);
                if (HRStringUtils.isNotEmpty(errInfo)) {
                    throw new KDBizException(errInfo);
                }

                // This is reached when operation errors exist but their messages join to an empty
                // string, so the result's general message is used instead.
                throw new KDBizException(operationResult.getMessage());
            }

        }
    }
}
