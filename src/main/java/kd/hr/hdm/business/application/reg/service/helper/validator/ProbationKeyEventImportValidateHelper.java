/*
 * Resolves each imported probation key-event row to exactly one trial period, using a
 * caller-supplied map of candidate trial records keyed by employee number. For each row it narrows
 * the employee's candidates by the optional trial start date and assignment number. When zero or
 * several candidates remain, it logs the row and drops it. Otherwise it overwrites the row's
 * assignment and trial start date with the matched record's values.
 */
package kd.hr.hdm.business.application.reg.service.helper.validator;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

/**
 * 试用期关键事件导入校验：每行须按工号（及试用开始日期、任职）匹配到员工唯一的当前试用期，匹配到的任职与试用开始日期写入该行
 */
public class ProbationKeyEventImportValidateHelper extends AbstractValidateHandler {

    private static final String ENTITY = "hdm_regevent";

    /**
     * 按工号匹配到的试用期信息
     */
    private final Map<String, List<DynamicObject>> trialByEmpNumberMap;

    public ProbationKeyEventImportValidateHelper(Map<String, List<DynamicObject>> trialByEmpNumberMap) {
        this.trialByEmpNumberMap = trialByEmpNumberMap;
    }

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.AFTER;
    }

    @Override
    public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
        // An explicit iterator is used so failing rows can be removed from billDataList during the
        // loop, which a for-each loop would reject.
        Iterator<ImportBillData> rows = billDataList.iterator();
        while (rows.hasNext()) {
            ImportBillData row = rows.next();
            JSONObject data = row.getData().getJSONObject(ENTITY);
            JSONObject employee = data.getJSONObject("employee");
            // A row without an employee, or with a number that is not in the map, leaves trials
            // null and ends in the no-match error.
            List<DynamicObject> trials = employee == null ? null : trialByEmpNumberMap.get(employee.getString("empnumber"));
            // of the employee's trial periods, those that the row's trial start date and assignment match where it gives them
            Date trialStartDate = data.getDate("trialstartdate");
            String assignmentNumber = data.getJSONObject("assignment") == null ? null : data.getJSONObject("assignment").getString("number");
            if (trials != null) {
                // Blank criteria match everything, and dates are compared by day. For example, a
                // row with neither date nor assignment keeps all of the employee's trials, so two
                // trials under one number produce the several-trials error.
                trials = trials.stream()
                    .filter(trial -> (trialStartDate == null || HRDateTimeUtils.dayEquals(trialStartDate, trial.getDate("trialstartdate")))
                        && (HRStringUtils.isEmpty(assignmentNumber) || assignmentNumber.equals(trial.getString("assignment.number"))))
                    .collect(Collectors.toList());
            }
            String error = null;
            if (trials == null || trials.isEmpty()) {
                error = ResManager.loadKDString("未匹配到该员工的试用期信息，请检查工号、试用开始日期与任职。", "ProbationKeyEventImportValidateHelper_0", "hr-hdm-business");
            } else if (trials.size() > 1) {
                error = ResManager.loadKDString("该员工有多条试用期信息，请填写试用开始日期或任职。", "ProbationKeyEventImportValidateHelper_1", "hr-hdm-business");
            }
            if (error != null) {
                importLog.writeRowLog(row.getSheetName(), row.getStartIndex(), row.getEndIndex(), error);
                // Dropped rows are removed from the caller's list, so that list ends up holding
                // only resolved rows.
                rows.remove();
                continue;
            }
            DynamicObject trial = trials.get(0);
            // Replaces the row's assignment with an object that holds only the matched id.
            JSONObject assignment = new JSONObject();
            assignment.put("id", trial.getLong("assignment.id"));
            data.put("assignment", assignment);
            // Overwrites the date with the record's own value, so a row given without a date gets
            // one filled in.
            data.put("trialstartdate", trial.getDate("trialstartdate"));
        }
    }
}
