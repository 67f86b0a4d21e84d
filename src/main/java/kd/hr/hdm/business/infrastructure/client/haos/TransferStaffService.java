package kd.hr.hdm.business.infrastructure.client.haos;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 调动单编制服务：调用组织编制服务
 */
public class TransferStaffService {

    private static final TransferStaffService INSTANCE = new TransferStaffService();

    public static TransferStaffService getInstance() {
        return INSTANCE;
    }

    /**
     * 终止单据的编制占用
     */
    public void staffAbortOccupy(List<DynamicObject> bills) {
        List<Long> billIds = bills.stream().map(bill -> bill.getLong("id")).collect(Collectors.toList());
        HRMServiceHelper.invokeHRMPService("haos", "IHAOSStaffService", "abortOccupy", new Object[]{billIds});
    }
}
