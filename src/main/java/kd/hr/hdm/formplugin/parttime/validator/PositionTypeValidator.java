/*
 * Checks each imported part-time bill row for a position or a job, and writes a row error when
 * both are missing. When a row fails here, or already failed an earlier check, its person's
 * employee number is stored in the caller's partpersonNumbers map under the row's start index, so
 * the caller can see which persons were rejected.
 */
package kd.hr.hdm.formplugin.parttime.validator;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.dto.ImportRowErrorLog;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

/**
 * @description：业务校验器：校验岗位类型非空
 */
public class PositionTypeValidator extends ParttimeBaseValidator {

    private static final Log LOGGER = LogFactory.getLog(PositionTypeValidator.class);

    /**
     * Filled by validate and owned by the caller that passes it in; keys are sheet start indexes
     * and values are employee numbers.
     */
    private Map<Integer, String> partpersonNumbers;

    private Map<String, String> apositiontypeComboMap;

    public PositionTypeValidator(Map<Integer, String> partpersonNumbers, Map<String, String> apositiontypeComboMap) {
        this.partpersonNumbers = partpersonNumbers;
        this.apositiontypeComboMap = apositiontypeComboMap;
    }

    @Override
    public void validate(List<EntryImptBillData> billDataList, final ImportLog importLog) {

        billDataList.forEach(importBillData -> {

            JSONObject entry = importBillData.getData().getJSONObject("entryentity");
            JSONObject partperson = entry.getJSONObject("bb_em_tid");
            // Empty string, not null, when the row has no bb_em_tid person.
            String number = null != partperson ? partperson.getString("empnumber") : "";
            ConcurrentHashMap<Integer, ImportRowErrorLog> conMap = (ConcurrentHashMap<Integer, ImportRowErrorLog>) importLog.getRowErrors().get(importBillData.getSheetName());
            // A row that already has an error logged for this sheet is not checked again;
            // returning from the lambda only skips this row, not the rest of the list.
            boolean isExist = (!HRMapUtils.isEmpty(conMap) && conMap.get(importBillData.getStartIndex()) != null);
            if (isExist) {
                partpersonNumbers.put(importBillData.getStartIndex(), number);
                return;
            }

            Object position = entry.get("ba_po_position");

            Object job = entry.get("ba_po_job");

            // Only the case with both fields absent is an error; either one alone passes.
            if (null == position && null == job) {
                String errorMsg = ResManager.loadKDString("“兼职岗位”和“兼职职位”不能同时为空，请至少填写一个。", "PositionTypeValidator_4", "hr-hdm-formplugin", new Object[0]);
                LOGGER.info("validatePositionType errorMsg = {}", errorMsg);
                partpersonNumbers.put(importBillData.getStartIndex(), number);
                writeErrorInfo(importBillData, importLog, errorMsg);
            }


        });
    }


}
