/*
 * Handles staffing quota for transfer bills through the haos application's IHAOSStaffService,
 * using a single shared instance. It also supplies the list of bill fields that the
 * confirm-arrival and information-change flows read.
 */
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
     * 确认到岗与信息变更读取的单据字段
     */
    public String getSelectProperties() {
        // The field list is one comma-separated string without spaces, so a new field must be
        // added with its own comma.
        return "id,billno,billstatus,transferstatus,modifytime,org,bb_em_tid,b_effectivedate,transferoutlastdate,"
            + "aorg,acompany,aposition,ajob,abaselocation,arealitycompany,ba_po_adminorg,ba_po_position,ba_po_job,"
            + "ba_po_workplace,aevaluationjob,ba_a_country,ba_su_superior,arealityorgleader";
    }

    /**
     * 单据能否在该行政组织占用编制：单据已在该组织占用编制，或组织尚有空余编制（组织不控编时不限）
     */
    public boolean hasStaffVacancy(long adminOrgId, long billId) {
        // The remote reply is cast to Object and then unboxed to a primitive boolean.
        return (boolean) HRMServiceHelper.invokeHRMPService("haos", "IHAOSStaffService", "hasVacancy", new Object[]{adminOrgId, billId});
    }

    /**
     * 终止单据的编制占用
     */
    public void staffAbortOccupy(List<DynamicObject> bills) {
        // The bill ids keep the order of the input list, and each bill must have an id property.
        List<Long> billIds = bills.stream().map(bill -> bill.getLong("id")).collect(Collectors.toList());
        HRMServiceHelper.invokeHRMPService("haos", "IHAOSStaffService", "abortOccupy", new Object[]{billIds});
    }
}
