package kd.hr.hdm.business.application.transfer.service.impl;

import java.util.List;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.application.transfer.service.ITransferBillApplicationService;

public class TransferBillApplicationServiceImpl implements ITransferBillApplicationService {

    public static final TransferBillApplicationServiceImpl INSTANCE = new TransferBillApplicationServiceImpl();

    @Override
    public void discardAffRecord(List<Long> billIds) {
        HRMServiceHelper.invokeHRMPService("hpfs", "IHPFSPersonChgService", "discardChgRecord", new Object[]{billIds});
    }
}
