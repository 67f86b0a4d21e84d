/*
 * Declares the transfer base-data check as a predicate over a list of DataDiv, with getInstance
 * returning the shared TransferValidatorServiceImpl instance.
 */
package kd.hr.hdm.business.application.transfer.service;

import java.util.List;
import java.util.function.Predicate;

import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.application.transfer.service.impl.TransferValidatorServiceImpl;

/**
 * 调动单校验应用服务
 */
public interface ITransferValidatorService {

    static ITransferValidatorService getInstance() {
        return TransferValidatorServiceImpl.INSTANCE;
    }

    /**
     * 单据变动后的基础资料（公司、部门、岗位、职位、工作地）均为可用状态
     *
     * @param operationName 操作名称，用于提示
     */
    Predicate<List<DataDiv>> validateBaseDataEnable(String operationName);
}
