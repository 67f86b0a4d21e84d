/*
 * Runs platform bill operations in the current process through OperationServiceImpl, either from
 * bill ids plus an entity id or on data entities already loaded, and can turn a failed
 * OperationResult into a business exception. The throwing overload calls the id-based one with
 * default options and then passes its result to operationResultThrowException.
 */
package kd.hr.hdm.business.domain.utils;

import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 操作服务工具
 */
public class OperationServiceUtil {

    /**
     * 在本地执行单据的操作
     *
     * @param ids      单据id
     * @param entityId 单据标识
     */
    public static OperationResult localInvokeOperation(Long[] ids, String entityId, String operationKey, OperateOption option) {
        return new OperationServiceImpl().localInvokeOperation(operationKey, entityId, ids, option);
    }

    /**
     * 在本地执行单据的操作
     *
     * @param throwException 操作失败时是否抛出业务异常
     */
    public static OperationResult localInvokeOperation(Long[] ids, String entityId, String operationKey, boolean throwException) {
        OperationResult operationResult = localInvokeOperation(ids, entityId, operationKey, OperateOption.create());
        if (throwException) {
            operationResultThrowException(operationResult);
        }
        return operationResult;
    }

    /**
     * 操作失败时抛出业务异常，提示操作与校验的错误信息，无明细时提示操作结果信息
     */
    public static void operationResultThrowException(OperationResult operationResult) {
        // A null result is treated like success and returns silently.
        if (operationResult == null || operationResult.isSuccess()) {
            return;
        }
        // Joins all operation and validation messages with semicolons, so two validation errors A
        // and B become the single message A;B.
        String errInfo = operationResult.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage)
            .collect(Collectors.joining(";"));
        // Falls back to the result's overall message when the joined text is empty, for example
        // when there are no detail entries.
        throw new KDBizException(HRStringUtils.isNotEmpty(errInfo) ? errInfo : operationResult.getMessage());
    }

    /**
     * 在当前进程对数据包执行操作
     */
    public static OperationResult localInvokeOperation(DynamicObject[] dataEntities, String operationKey, OperateOption option) {
        // Variant for entities already in memory: no entity id is passed, and failures are only
        // reported in the result, never thrown.
        return new OperationServiceImpl().localInvokeOperation(operationKey, dataEntities, option);
    }
}
