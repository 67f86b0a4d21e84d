/*
 * Pairs each one-letter bill status of a part-time application with a Chinese display name.
 * getInstance finds the constant by scanning all values, and localString loads the name from the
 * hr-hdm-common bundle.
 */
package kd.hr.hdm.common.parttime.service;

import kd.bos.dataentity.resource.ResManager;

/**
 * 兼职申请单单据状态及其显示名称
 */
public enum ParttimeStatusHandler {

    TEMPORARY("A", "暂存"),
    SUBMITTED("B", "已提交"),
    AUDITED("C", "审批通过"),
    AUDITING("D", "审批中"),
    REJECTED("E", "审批不通过"),
    DISCARDED("F", "已废弃"),
    TO_RESUBMIT("G", "待重新提交");

    private final String billStatus;

    private final String name;

    ParttimeStatusHandler(String billStatus, String name) {
        this.billStatus = billStatus;
        this.name = name;
    }

    /**
     * 单据状态对应的处理，未知状态为null
     */
    public static ParttimeStatusHandler getInstance(String billStatus) {
        for (ParttimeStatusHandler handler : values()) {
            // equals is called on the constant's code, so a null status does not throw; it matches
            // nothing and returns null.
            if (handler.billStatus.equals(billStatus)) {
                return handler;
            }
        }
        return null;
    }

    public String localString() {
        return ResManager.loadKDString(name, "ParttimeStatusHandler_" + billStatus, "hr-hdm-common");
    }
}
