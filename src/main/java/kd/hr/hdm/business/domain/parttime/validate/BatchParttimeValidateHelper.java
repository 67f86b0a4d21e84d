/*
 * Turns validation output into data for the operation-result dialog, and finds part-time
 * applications that already exist for given employees and departments. buildOperateInfoByValResult
 * first groups error messages by bill primary key. It then walks the bills in their given order
 * and emits one export row for each bill that has at least one error. getExistBatchParttimeBills
 * queries hdm_parttimeapplybill through ParttimeApplyRepository and buckets the bills under a
 * concatenated employee, department and position-or-job key, so callers can look them up by that
 * key.
 */
package kd.hr.hdm.business.domain.parttime.validate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeApplyRepository;

/**
 * 批量兼职单校验
 */
public class BatchParttimeValidateHelper {

    private static final BatchParttimeValidateHelper INSTANCE = new BatchParttimeValidateHelper();

    public static BatchParttimeValidateHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 操作结果弹窗（hdm_parttimeoperateresult）的数据：操作类型（operatetype）、校验未通过的人数（failperson），
     * 以及可导出的明细（exportDataList：姓名、工号、兼职单号、失败原因）与其列头（headDataList）
     *
     * @param bills  校验的兼职人员单据
     * @param result 校验结果，错误按单据id对应
     */
    public Map<String, Object> buildOperateInfoByValResult(List<DynamicObject> bills, OperationResult result, String operateType) {
        // Messages are grouped per primary key first, so a bill with several errors yields one row
        // with its reasons joined rather than several rows.
        Map<Object, List<String>> errors = new HashMap<>();
        for (IOperateInfo error : result.getAllErrorOrValidateInfo()) {
            errors.computeIfAbsent(error.getPkValue(), pk -> new ArrayList<>()).add(error.getMessage());
        }
        List<Map<String, Object>> exportDataList = new ArrayList<>();
        for (DynamicObject bill : bills) {
            List<String> messages = errors.get(bill.getPkValue());
            // Bills without any error are skipped, so failperson counts only failed bills; an
            // error whose key matches no bill in the list never reaches the export.
            if (messages == null) {
                continue;
            }
            DynamicObject employee = bill.getDynamicObject("bb_em_tid");
            Map<String, Object> row = new LinkedHashMap<>();
            // A missing employee gives an empty name and number instead of failing.
            row.put("name", employee == null ? "" : employee.getString("name"));
            row.put("empnumber", employee == null ? "" : employee.getString("empnumber"));
            row.put("billno", bill.getString("billno"));
            // Reasons are joined with a full-width semicolon, e.g. two messages A and B become
            // A；B.
            row.put("reason", String.join("；", messages));
            exportDataList.add(row);
        }
        Map<String, Object> operateInfo = new HashMap<>();
        operateInfo.put("operatetype", operateType);
        // The failure count is the row count, that is bills with errors, not the number of error
        // messages.
        operateInfo.put("failperson", exportDataList.size());
        operateInfo.put("exportDataList", exportDataList);
        // These column ids match the row keys above, so the export maps each column to its value.
        operateInfo.put("headDataList", Arrays.asList(head("name", ResManager.loadKDString("姓名", "BatchParttimeValidateHelper_0", "hr-hdm-business")),
            head("empnumber", ResManager.loadKDString("工号", "BatchParttimeValidateHelper_1", "hr-hdm-business")),
            head("billno", ResManager.loadKDString("兼职单号", "BatchParttimeValidateHelper_2", "hr-hdm-business")),
            head("reason", ResManager.loadKDString("失败原因", "BatchParttimeValidateHelper_3", "hr-hdm-business"))));
        return operateInfo;
    }

    /**
     * Builds one column header in insertion order, columnId first and then its display alias.
     */
    private static Map<String, Object> head(String columnId, String columnAlias) {
        Map<String, Object> head = new LinkedHashMap<>();
        head.put("columnId", columnId);
        head.put("columnAlias", columnAlias);
        return head;
    }

    /**
     * 人员在兼职部门已有的兼职单据（审批不通过与已废弃的除外），按人员id、兼职部门id与兼职岗位（无岗位时兼职职位）id拼成的键
     *
     * @param positionIds 兼职岗位id，为空时不限
     */
    public static Map<String, List<DynamicObject>> getExistBatchParttimeBills(Set<Long> employeeIds, Set<Long> positionIds, Set<Long> adminOrgIds) {
        // The employee, department and status filters are always applied; excluding only status
        // codes E and F means every other status counts as an existing bill.
        List<QFilter> filters = new ArrayList<>(Arrays.asList(new QFilter("bb_em_tid.id", "in", employeeIds),
            new QFilter("ba_po_adminorg.id", "in", adminOrgIds), new QFilter("billstatus", "not in", Arrays.asList("E", "F"))));
        // Only null turns off the position filter; an empty set is still added as an in filter.
        if (positionIds != null) {
            filters.add(new QFilter("ba_po_position.id", "in", positionIds));
        }
        Map<String, List<DynamicObject>> bills = new HashMap<>();
        for (DynamicObject bill : ParttimeApplyRepository.getInstance().query("id,bb_em_tid,ba_po_adminorg,ba_po_position,ba_po_job",
            filters.toArray(new QFilter[0]), null)) {
            // The leading empty string forces string concatenation; without it the two long ids
            // would be added as numbers. Example: employee 12 and department 34 give the key 1234.
            String key = "" + bill.getLong("bb_em_tid.id") + bill.getLong("ba_po_adminorg.id");
            // The position id is appended when a position is set, otherwise the job id, otherwise
            // nothing; e.g. position 5 turns 1234 into 12345.
            if (bill.getDynamicObject("ba_po_position") != null) {
                key += bill.getLong("ba_po_position.id");
            } else if (bill.getDynamicObject("ba_po_job") != null) {
                key += bill.getLong("ba_po_job.id");
            }
            // Bills that share a key are collected in one list.
            bills.computeIfAbsent(key, k -> new ArrayList<>()).add(bill);
        }
        return bills;
    }
}
