package kd.hr.hdm.business.domain.utils;

import java.util.stream.Collectors;

import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 操作服务工具
 */
public class OperationServiceUtil {

    /**
     * 操作失败时抛出业务异常，提示操作与校验的错误信息，无明细时提示操作结果信息
     */
    public static void operationResultThrowException(OperationResult operationResult) {
        if (operationResult == null || operationResult.isSuccess()) {
            return;
        }
        String errInfo = operationResult.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage)
            .collect(Collectors.joining(";"));
        throw new KDBizException(HRStringUtils.isNotEmpty(errInfo) ? errInfo : operationResult.getMessage());
    }
}
