/*
 * Holds one shared service helper bound to the hdm_transferbatch entity; the private constructor
 * leaves the static getter as the only way to reach it.
 */
package kd.hr.hdm.business.domain.transfer.repository;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 批量调动单仓储
 */
public final class BatchTransferBillRepository {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hdm_transferbatch");

    private BatchTransferBillRepository() {
    }

    public static HRBaseServiceHelper getServiceHelper() {
        return SERVICE_HELPER;
    }
}
