/*
 * Reads inquiry detail rows from hdm_regaskdetails in three ways: by id, the rows still pending in
 * each assignment's newest inquiry, and a feedback ratio per assignment. The pending list and the
 * ratio both use only rows flagged isnewest.
 */
package kd.hr.hdm.business.domain.reg.repository;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正问询明细（hdm_regaskdetails）数据访问
 */
public class RegAskDetailsRepository {

    private static final RegAskDetailsRepository REPOSITORY = new RegAskDetailsRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hdm_regaskdetails");

    public static RegAskDetailsRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * 问询明细，按id
     */
    public Map<Long, DynamicObject> queryByIds(List<Long> ids, String[] fields) {
        // Fields must include id, since id is the map key; ids with no row get no entry.
        Map<Long, DynamicObject> details = new HashMap<>();
        for (DynamicObject detail : serviceHelper.query(String.join(",", fields), new QFilter[] {new QFilter("id", "in", ids)})) {
            details.put(detail.getLong("id"), detail);
        }
        return details;
    }

    /**
     * 各任职最新一次问询中未反馈（处理中）的问询明细
     */
    public DynamicObject[] queryNewestExamIngByAssignmentIds(List<Long> assignmentIds, String[] fields) {
        // Status code 1020 selects the rows still awaiting feedback.
        return serviceHelper.query(String.join(",", fields), new QFilter[] {new QFilter("assignment", "in", assignmentIds),
            new QFilter("isnewest", "=", Boolean.TRUE), new QFilter("status", "=", "1020")});
    }

    /**
     * 各任职最新一次问询的进度：已反馈数/问询人数，按任职id；没有问询的任职不在其中
     */
    public Map<Long, String> getAskCompProgress(List<Long> assignmentIds) {
        Map<Long, int[]> counts = new HashMap<>();
        for (DynamicObject detail : serviceHelper.query("assignment,status", new QFilter[] {
            new QFilter("assignment", "in", assignmentIds), new QFilter("isnewest", "=", Boolean.TRUE)})) {
            // Each assignment gets a two-slot counter: index 0 counts feedback given, index 1
            // counts all rows.
            int[] count = counts.computeIfAbsent(detail.getLong("assignment.id"), id -> new int[2]);
            // Only status 1030 counts as feedback given; e.g. three rows with statuses 1030, 1020
            // and 1030 give 2/3.
            count[0] += "1030".equals(detail.getString("status")) ? 1 : 0;
            count[1]++;
        }
        Map<Long, String> progress = new HashMap<>();
        // The ratio text is built as given/total without reducing, so 2 of 4 stays 2/4.
        counts.forEach((assignmentId, count) -> progress.put(assignmentId, count[0] + "/" + count[1]));
        return progress;
    }
}
