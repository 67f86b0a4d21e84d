package kd.hr.hdm.business.application.transfer.service;

import java.util.List;

import kd.hr.hdm.business.application.transfer.service.impl.TransferBillApplicationServiceImpl;

/**
 * 调动单应用服务
 */
public interface ITransferBillApplicationService {

    static ITransferBillApplicationService getInstance() {
        return TransferBillApplicationServiceImpl.INSTANCE;
    }

    /**
     * 废弃单据的人事变动记录
     */
    void discardAffRecord(List<Long> billIds);
}
