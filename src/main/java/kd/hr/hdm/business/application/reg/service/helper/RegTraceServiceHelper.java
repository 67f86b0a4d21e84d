/*
 * Builds a probation trace for an employee from two sources: the ask-detail records reached
 * through RegAskServiceHelper and the regularization bills in hdm_regbasebill. isExistTrace only
 * checks whether either source has a row for the employee. queryTraces reads both sources for one
 * trial start date, turns each record into a time/content map through trace, and sorts the merged
 * list newest first.
 */
package kd.hr.hdm.business.application.reg.service.helper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正跟踪：人员试用期内的转正问询与转正申请
 */
public class RegTraceServiceHelper {

    /**
     * Shared query helper for the regularization bill entity; on this entity the employee is
     * matched through the field bb_em_tid, not employee.
     */
    private static final HRBaseServiceHelper REG_BILL = new HRBaseServiceHelper("hdm_regbasebill");

    private RegTraceServiceHelper() {
    }

    /**
     * 人员是否有转正跟踪：发起过转正问询或转正申请
     */
    public static boolean isExistTrace(Long employeeId) {
        // Short-circuits, so the bill table is queried only when no ask detail exists.
        return RegAskServiceHelper.getAskDetailsServiceHelper().isExists(new QFilter[] {new QFilter("employee", "=", employeeId)})
            || REG_BILL.isExists(new QFilter[] {new QFilter("bb_em_tid", "=", employeeId)});
    }

    /**
     * 人员这次试用期的跟踪记录，新的在前：每条有时间（time）与内容（content）
     */
    public static List<Map<String, Object>> queryTraces(Long employeeId, Date trialStartDate) {
        List<Map<String, Object>> traces = new ArrayList<>();
        // Each ask gives one entry at initiatetime, and a second entry for the feedback once
        // finshtime is set; an unanswered ask gives only the first entry.
        for (DynamicObject ask : RegAskServiceHelper.getAskDetailsServiceHelper().query("", new QFilter[] {
            new QFilter("employee", "=", employeeId), new QFilter("trialstartdate", "=", trialStartDate)})) {
            String askPerson = ask.getString("askperson.name");
            traces.add(trace(ask.getDate("initiatetime"), ResManager.loadKDString("%1$s向%2$s发起转正问询", "RegTraceServiceHelper_0",
                "hr-hdm-business", ask.getString("initiator.name"), askPerson)));
            if (ask.getDate("finshtime") != null) {
                traces.add(trace(ask.getDate("finshtime"), ResManager.loadKDString("%s反馈了转正问询", "RegTraceServiceHelper_1",
                    "hr-hdm-business", askPerson)));
            }
        }
        // Each bill adds exactly one entry, stamped with its createtime.
        for (DynamicObject bill : REG_BILL.query("", new QFilter[] {new QFilter("bb_em_tid", "=", employeeId),
            new QFilter("trialstartdate", "=", trialStartDate)})) {
            traces.add(trace(bill.getDate("createtime"), ResManager.loadKDString("发起转正申请%s", "RegTraceServiceHelper_2",
                "hr-hdm-business", bill.getString("billno"))));
        }
        // Sorts by time, descending, with null times last; for example, times 10, null, 20 come
        // out as 20, 10, null.
        traces.sort(Comparator.comparing((Map<String, Object> trace) -> (Date) trace.get("time"),
            Comparator.nullsLast(Comparator.reverseOrder())));
        return traces;
    }

    private static Map<String, Object> trace(Date time, String content) {
        Map<String, Object> trace = new HashMap<>(2);
        trace.put("time", time);
        trace.put("content", content);
        return trace;
    }
}
