/*
 * Looks up regularization process records (hdm_regprocess) through one shared helper. It returns
 * either the latest probation of an assignment or employee, or the probation with a given start
 * date.
 */
package kd.hr.hdm.business.application.reg.service.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 试用期过程：评定结果与转正状态（hdm_regprocess）
 */
public class RegProcessServiceHelper {

    private static final HRBaseServiceHelper PROCESS = new HRBaseServiceHelper("hdm_regprocess");

    private RegProcessServiceHelper() {
    }

    /**
     * 任职最近一次试用期的过程记录，没有时为空
     */
    public static DynamicObject queryProcessByAssignmentId(long assignmentId) {
        // Only askresult is loaded; sorting by trialstartdate descending makes the single result
        // the most recent probation.
        return PROCESS.queryOne("askresult", new QFilter[] {new QFilter("assignment", "=", assignmentId)},
            "trialstartdate desc");
    }

    /**
     * 人员最近一次试用期的转正状态，没有过程记录时为空串
     */
    public static String getRegStatusByEmployee(Long employeeId) {
        DynamicObject process = PROCESS.queryOne("regstatus", new QFilter[] {new QFilter("employee", "=", employeeId)},
            "trialstartdate desc");
        // Returning an empty string instead of null lets callers compare status codes directly;
        // RegDetailInfoHelper maps it to no image.
        return process == null || process.getString("regstatus") == null ? "" : process.getString("regstatus");
    }

    /**
     * 人员这次试用期（按试用开始日期）的转正状态，没有过程记录时为空串
     */
    public static String getRegStatusByEmployee(Long employeeId, Date trialStartDate) {
        // The start date must match exactly. No order is given, so if several records match,
        // queryOne decides which one is returned.
        DynamicObject process = PROCESS.queryOne("regstatus", new QFilter[] {new QFilter("employee", "=", employeeId),
            new QFilter("trialstartdate", "=", trialStartDate)}, null);
        return process == null || process.getString("regstatus") == null ? "" : process.getString("regstatus");
    }
}
