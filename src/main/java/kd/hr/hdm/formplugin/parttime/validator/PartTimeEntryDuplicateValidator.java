/*
 * Rejects imported part-time rows when a bill already exists for the same employee, department and
 * position or job. All employee and department ids are gathered first and sent in one call to
 * BatchParttimeValidateHelper. Each row's key is then built by concatenating its ids as text and
 * looked up in the returned map. Unlike the other part-time validators, this one applies no skip
 * map, so every row is checked.
 */
package kd.hr.hdm.formplugin.parttime.validator;

import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.hr.hdm.business.application.reg.service.helper.RegServiceHelper;
import kd.hr.hdm.business.domain.parttime.validate.BatchParttimeValidateHelper;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.core.validate.AbstractEntryValidateHandler;

/**
 * 同一人员在同一兼职部门及岗位/职位上已存在兼职单据时，不允许重复
 */
public class PartTimeEntryDuplicateValidator extends AbstractEntryValidateHandler{

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        // Reports BEFORE as its order role to the import framework.
        return ValidatorOrderEnum.BEFORE;
    }

    @Override
    public void validate(List<EntryImptBillData> list, ImportLog importLog) {
        Set<Long> employeeIds = new HashSet<>(16);
        Set<Long> adminOrgIds = new HashSet<>(16);
        list.forEach(importBillData -> {
            JSONObject entry = importBillData.getData().getJSONObject("entryentity");
            JSONObject employee = entry.getJSONObject("bb_em_tid");
            JSONObject adminOrg = entry.getJSONObject("ba_po_adminorg");
            // Only rows whose employee and department carry an "id" contribute to the query sets.
            if(!ObjectUtils.isEmpty(employee) && employee.containsKey("id")) {
                Long employeeId = employee.getLong("id");
                employeeIds.add(employeeId);
            }
            if(!ObjectUtils.isEmpty(adminOrg) && adminOrg.containsKey("id")){
                Long adminOrgId = adminOrg.getLong("id");
                adminOrgIds.add(adminOrgId);
            }
        });
        // If either set is empty, no query is made and no row is flagged.
        if(employeeIds.isEmpty() || adminOrgIds.isEmpty()){
            return;
        }
        // The lookup below relies on this map's keys being in the same concatenated id form built
        // per row.
        Map<String, List<DynamicObject>> processPartimeBillMap = BatchParttimeValidateHelper.getExistBatchParttimeBills(employeeIds, null, adminOrgIds);
        if(processPartimeBillMap.isEmpty()){
            return;
        }
        list.forEach(importBillData -> {
            JSONObject entry = importBillData.getData().getJSONObject("entryentity");
            JSONObject employee = entry.getJSONObject("bb_em_tid");
            JSONObject adminOrg = entry.getJSONObject("ba_po_adminorg");
            // Rows without a department or an employee are never flagged.
            if(adminOrg == null || employee == null){
                return;
            }
            Long employeeId = employee.getLong("id");
            Long adminOrgId = adminOrg.getLong("id");
            // The ids are joined as decimal text with no separator. For example, employee 12,
            // department 34 and position 56 give "123456", and a row with neither position nor job
            // uses just "1234". A missing id contributes the text "null".
            String key = "" + employeeId + adminOrgId;
            JSONObject position = entry.getJSONObject("ba_po_position");
            if(position != null){
                key += position.getLong("id");
            }else{
                JSONObject job = entry.getJSONObject("ba_po_job");
                if(job != null){
                    key += job.getLong("id");
                }
            }
            if(processPartimeBillMap.containsKey(key)){
                // Writes the error through RegServiceHelper rather than the base class used by the
                // other part-time validators.
                RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog, ResManager.loadKDString("已存在相同的兼职单据，请重新调整。", "ParttimeEntryDuplicateValidator_0", "hr-hdm-formplugin"));
            }
        });
    }
}
