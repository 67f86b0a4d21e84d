/*
 * Queries ask details and regularization process records for the probation ask flow.
 */
package kd.hr.hdm.business.application.reg.service.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 试用期问询
 */
public class RegAskServiceHelper {

    /**
     * One helper for hdm_regaskdetails is shared by the methods that read ask details.
     */
    private static final HRBaseServiceHelper ASK_DETAILS = new HRBaseServiceHelper("hdm_regaskdetails");

    private RegAskServiceHelper() {
    }

    /**
     * 问询明细（hdm_regaskdetails）的数据访问
     */
    public static HRBaseServiceHelper getAskDetailsServiceHelper() {
        return ASK_DETAILS;
    }

    /**
     * 任职在这次试用期（按试用开始日期）的问询明细
     */
    public static DynamicObject[] queryByAssignment(long assignmentId, Date trialStartDate) {
        // The trial start date must match exactly, so details from an earlier probation of the
        // same assignment are excluded; only ids are loaded.
        return ASK_DETAILS.query("id",
            new QFilter[] {new QFilter("assignment", "=", assignmentId), new QFilter("trialstartdate", "=", trialStartDate)});
    }

    /**
     * 人员最近一次试用期的转正评定结果（askresult），没有试用期过程时为空
     */
    public static DynamicObject queryAskResultByEmployee(Long employeeId) {
        // Ordering by trialstartdate descending makes queryOne return the latest probation.
        return new HRBaseServiceHelper("hdm_regprocess").queryOne("askresult",
            new QFilter[] {new QFilter("employee", "=", employeeId)}, "trialstartdate desc");
    }
}
