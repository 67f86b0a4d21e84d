/*
 * Declares transfer bill services for discarding change records, reading an appointment relation
 * by dispatch number and reading a confirmation setting, with getInstance returning the shared
 * TransferBillApplicationServiceImpl.
 */
package kd.hr.hdm.business.application.transfer.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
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

    /**
     * 员工基于发文文号的任免关系，没有时为null
     */
    DynamicObject getAppointRemoveRelObj(String appDispatchNum, long employeeId);

    /**
     * 单据策略：按发文文号带出任免关系时是否需要用户确认后写入（应用配置项 confirmappointmentwritten）
     */
    boolean needConfirmAppointmentWritten();
}
