/*
 * Checks that each imported employee has an active primary assignment and, when an organisation is
 * configured, that the assignment belongs to it. Kept rows are grouped by employee id, and all
 * employees' primary assignments are fetched in one repository call. Each row is then looked up in
 * the resulting map: no active assignment gives a "no matching person" error, and an org mismatch
 * gives an out-of-scope error.
 */
package kd.hr.hdm.formplugin.parttime.validator;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hpfs.business.infrastructure.client.hrpi.AssignmentRepository;
import kd.hr.impt.common.dto.ImportLog;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

/**
 * 人员是否在管理范围内校验
 */
public class PartBillPersonOrgValidator extends ParttimeBaseValidator{

    private static final Log LOG = LogFactory.getLog(PartBillPersonOrgValidator.class);
    private Map<Integer, String> partpersonNumbers;
    /**
     * A value of 0 turns off the org comparison. It is unboxed for every row that has an
     * assignment, so it must not be null when validate runs.
     */
    private Long orgId;

    public PartBillPersonOrgValidator(Map<Integer, String> partpersonNumbers, Long orgId){
        this.partpersonNumbers = partpersonNumbers;
        this.orgId = orgId;
    }

   @Override
    public void validate(List<EntryImptBillData> billDataList, ImportLog importLog) {

       LOG.info("PartBillPersonOrgValidator.partpersonNumbers={}", this.partpersonNumbers);
       Map<Long, List<EntryImptBillData>> dataMap = new HashMap<>(billDataList.size());
       // May hold the same employee id more than once when one person appears on several rows.
       // dataMap groups those rows under one key.
       List<Long> empIdList = Lists.newArrayListWithExpectedSize(billDataList.size());
       billDataList.forEach(importBillData -> {
           JSONObject entry = importBillData.getData().getJSONObject("entryentity");
           JSONObject bbEmTid = entry.getJSONObject("bb_em_tid");
           String number = bbEmTid != null ? bbEmTid.getString("empnumber") : "";
           int startIndex = importBillData.getStartIndex();
           if(partpersonNumbers.containsKey(startIndex) && number.equals(partpersonNumbers.get(startIndex))){
               return;
           }
           // A row that is not skipped and has no bb_em_tid is reported as having no matching person.
           if (bbEmTid == null) {
               writeErrorInfo(importBillData, importLog, ResManager.loadKDString("无匹配的人员，该人员可能已离职或输入的工号有误。", "PartBillPersonOrgValidator_0", "hr-hdm-formplugin"));
               return;
           }
           Long empId = bbEmTid.getLong("id");
           empIdList.add(empId);
           List<EntryImptBillData> list = dataMap.getOrDefault(empId, new ArrayList<>());
           list.add(importBillData);
           dataMap.put(empId, list);
       });
       Map<Long,DynamicObject> assignmentMap = requireAssignmentMap(empIdList);
       dataMap.forEach((empId, list)->{
           list.forEach(importBillData -> {
               DynamicObject assigmentDy = assignmentMap.get(empId);
               // An employee missing from the map has no assignment that passed the deleted and
               // status filter. The row is reported, and the return skips only the org check for
               // that row.
               if (HRObjectUtils.isEmpty(assigmentDy)) {
                   writeErrorInfo(importBillData, importLog, ResManager.loadKDString("无匹配的人员，该人员可能已离职或输入的工号有误。", "PartBillPersonOrgValidator_0", "hr-hdm-formplugin"));
                   return;
               }
               Long partpersonOrg = (Long)assigmentDy.get("org_id");
               // For example, with orgId 100 and an assignment org of 200 the row is rejected.
               // With orgId 0 every assignment is accepted.
               if(orgId.longValue() != 0L && partpersonOrg.longValue() != orgId.longValue()){
                   writeErrorInfo(importBillData, importLog, ResManager.loadKDString("兼职人员不在人事管理组织的管理权限范围内，无法发起兼职申请。", "PartBillPersonOrgValidator_1", "hr-hdm-formplugin"));
               }
           });
       });
    }

   /**
    * 查询人员未删除且状态有效的主任职，按人员id映射
    */
    private Map<Long, DynamicObject> requireAssignmentMap(List<Long> bbEmployeeIds) {
        // One call covers all collected ids, including duplicates.
        DynamicObject[] assignments = AssignmentRepository.getInstance().getPrimaryAssignments(bbEmployeeIds);
        if (null != assignments && assignments.length > 0) {
            // Keeps only assignments that are not deleted and have assignmentstatus "1". If an
            // employee has several, the merge function keeps the first one met.
            return Arrays.asList(assignments).stream().filter(temp -> !temp.getBoolean("isdeleted") && HRStringUtils
                    .equals(temp.getString("assignmentstatus"), "1")).collect(Collectors
                    .toMap(assignment -> assignment.getLong("employee.id"), v -> v, (key1, key2) -> key1));
        }
        // When the repository returns nothing, the empty map makes every row fail with the "no
        // matching person" error.
        return Maps.newHashMapWithExpectedSize(16);
    }

}
