/*
 * Implements the transfer bill services by calling other applications through HRMServiceHelper
 * (hpfs to discard change records, sihc for the appointment relation) and by reading the
 * confirmappointmentwritten switch from the app configuration.
 */
package kd.hr.hdm.business.application.transfer.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.application.transfer.service.ITransferBillApplicationService;
import kd.hr.hdm.common.util.HdmAppConfigUtil;

public class TransferBillApplicationServiceImpl implements ITransferBillApplicationService {

    public static final TransferBillApplicationServiceImpl INSTANCE = new TransferBillApplicationServiceImpl();

    @Override
    public void discardAffRecord(List<Long> billIds) {
        // The whole billIds list is passed as the single argument of the remote call.
        HRMServiceHelper.invokeHRMPService("hpfs", "IHPFSPersonChgService", "discardChgRecord", new Object[]{billIds});
    }

    @Override
    public DynamicObject getAppointRemoveRelObj(String appDispatchNum, long employeeId) {
        // The remote result is cast to DynamicObject, and a null result passes through the cast.
        return (DynamicObject) HRMServiceHelper.invokeHRMPService("sihc", "ISIHCAppointRemoveService", "queryAppointRemoveRel",
            new Object[] {appDispatchNum, employeeId});
    }

    @Override
    public boolean needConfirmAppointmentWritten() {
        return HdmAppConfigUtil.getBooleanConfig("confirmappointmentwritten");
    }
}
