/*
 * Runs three checks on imported part-time rows: a management-permission check per row, a check
 * that the part-time start date is not before the effective or founding date (firstbsed) of the
 * chosen department, position or job, and, for non-standard positions, a check that the position's
 * admin org matches the part-time department. First every row gets an empty hdm_parttimebillentry
 * object with a freshly generated id, and that id is written into the row's "prepkid" so the row
 * can later find its own object. Each kept row then contributes ids and runs the permission check.
 * Finally each entity is queried once and its rows are compared against the stored dates.
 */
package kd.hr.hdm.formplugin.parttime.validator;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.domain.odc.service.CommonPermissionValidateService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.impt.common.dto.ImportLog;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

/**
 * 兼职开始日期是否晚于当前岗位/职位的生效日期 & 非标准兼职岗位所属行政组织是否与兼职部门一致 & 管理权限校验
 */
public class FirstBsedAndParttimeValidator extends ParttimeBaseValidator {

    private static final Log LOGGER = LogFactory.getLog(FirstBsedAndParttimeValidator.class);
    /**
     * Same skip rule as the other part-time validators: a row is ignored when its start index maps
     * to its own employee number.
     */
    private Map<Integer, String> partpersonNumbers;
    private Map<String, String> apositiontypeComboMap;

    public FirstBsedAndParttimeValidator(Map<Integer, String> partpersonNumbers,Map<String, String> apositiontypeComboMap){
        this.partpersonNumbers = partpersonNumbers;
        this.apositiontypeComboMap = apositiontypeComboMap;
    }

    @Override
    public void validate(List<EntryImptBillData> billDataList, ImportLog importLog) {
        Set<Long> positionIds = new HashSet<>(billDataList.size());
        Set<Long> jobIds = new HashSet<>(billDataList.size());
        Set<Long> aadminorgIds = new HashSet<>(billDataList.size());
        List<EntryImptBillData> posValidateList = new ArrayList<>();
        List<EntryImptBillData> jobValidateList = new ArrayList<>();
        // Must run before the loop, because it writes the "prepkid" that validAjobScmOrgPermission
        // later reads. It covers every row, including rows the loop will skip.
        List<DynamicObject> parttimeDys = buildParttimeEntries(billDataList);
        Map<String, List<EntryImptBillData>> map = new HashMap<>();
        // 管理权限校验
        LOGGER.info("validatePositonJobStsPositionFirstbsed start new CommonPermissionValidateService, data size:{}", billDataList.size());
        // Built once over all generated objects for the hdm_parttimeapplybill bill, then reused
        // for every row in the loop.
        CommonPermissionValidateService  validateService = new CommonPermissionValidateService(parttimeDys, "hdm_parttimeapplybill");
        LOGGER.info("validatePositonJobStsPositionFirstbsed end new CommonPermissionValidateService");
        billDataList.forEach(importBillData -> {
            JSONObject data = importBillData.getData().getJSONObject("entryentity");
            JSONObject partperson = data.getJSONObject("bb_em_tid");
            String number = partperson != null ? partperson.getString("empnumber") : "";
            int startIndex = importBillData.getStartIndex();
            if(partpersonNumbers.containsKey(startIndex) && number.equals(partpersonNumbers.get(startIndex))){
                return;
            }
            // Assumes ba_po_adminorg is present on every kept row, since getLong is called on it
            // without a null check.
            aadminorgIds.add(data.getJSONObject("ba_po_adminorg").getLong("boid"));
            map.computeIfAbsent(data.getJSONObject("ba_po_adminorg").getString("boid"), k -> new ArrayList<>()).add(importBillData);
            JSONObject position = data.getJSONObject("ba_po_position");
            JSONObject job = data.getJSONObject("ba_po_job");
            // Position takes precedence. When both are filled, ba_po_job is cleared and the row is
            // checked only against the position. A row with only a job has ba_po_position cleared.
            // A row with neither joins no date list.
            if (position != null) {
                positionIds.add(position.getLong("boid"));
                data.put("ba_po_job", null);
                posValidateList.add(importBillData);
            }else if(!HRObjectUtils.isEmpty(job)){
                jobIds.add(job.getLong("boid"));
                data.put("ba_po_position",null);
                jobValidateList.add(importBillData);
            }
            // The permission check runs for every kept row, whichever branch it took above.
            validAjobScmOrgPermission(importBillData, parttimeDys, importLog, validateService);
        });
        LOGGER.info("validatePositonJobStsPositionFirstbsed end CommonPermissionValidateService.validate");
        List<EntryImptBillData> adminOrgValidateList = map.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
        validateEffectiveDate(aadminorgIds,"haos_adminorghrf7","ba_po_adminorg",adminOrgValidateList,importLog);
        validateEffectiveDate(positionIds,"hbpm_positionhrf7","ba_po_position",posValidateList,importLog);
        validateEffectiveDate(jobIds,"hbjm_jobhr","ba_po_job",jobValidateList,importLog);
    }

    private void validAjobScmOrgPermission(EntryImptBillData billData, List<DynamicObject> partDys, ImportLog importLog, CommonPermissionValidateService  validateService){
        // The prepkid was set by buildParttimeEntries. The linear scan finds the object with
        // that id, so n rows cost n squared comparisons.
        Long prepkId = billData.getData().getJSONObject("entryentity").getLong("prepkid");
        for(DynamicObject partDy : partDys){
            if(partDy.getLong("id") == prepkId){
                String errMsg = validateService.validate(partDy);
                if(!HRStringUtils.isBlank(errMsg)){
                    // A non-blank message from the permission service is written as a row log
                    // spanning the row's start and end index.
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), errMsg);
                }
            }
        }
    }

    private List<DynamicObject> buildParttimeEntries(List<EntryImptBillData> billDataList) {
        List<JSONObject> jsonObjects = billDataList.stream().map(EntryImptBillData::getData).collect(Collectors.toList());
        List<JSONObject> entryEntities = jsonObjects.stream().map(e -> e.getJSONObject("entryentity")).collect(Collectors.toList());
        List<DynamicObject> parttimeList = new ArrayList<>(10);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_parttimebillentry");
        // Ids come from one batch call. Id i goes to row i and is stored both on the object and in
        // the entry's "prepkid", which is what links the two.
        long[] partIds = ORM.create().genLongIds("hdm_parttimebillentry", entryEntities.size());
        for(int i = 0; i < entryEntities.size(); i++){
            JSONObject parttimeEntry = entryEntities.get(i);
            DynamicObject parttimInfo = helper.generateEmptyDynamicObject();
            long partId = partIds[i];
            parttimInfo.set("id", partId);
            parttimeEntry.put("prepkid", partId);
            // Only the id and ba_po_job are copied onto the object, so the permission service sees
            // just these two fields.
            parttimInfo.set("ba_po_job", parttimeEntry.getJSONObject("ba_po_job"));
            parttimeList.add(parttimInfo);
        }
        return parttimeList;
    }
    /**
     * 校验兼职开始日期不能早于兼职部门的成立日期或兼职岗位/职位的生效日期，否则提示；岗位还校验所属行政组织与兼职部门是否一致
     */
    private void validateEffectiveDate(Set<Long> ids,String  entityName,String field,List<EntryImptBillData> dataValidates, ImportLog importLog){
        // With no ids there is nothing to query, so the list is not checked at all.
        if(CollectionUtils.isEmpty(ids)){
            return;
        }
        String selectField = "id,boid,firstbsed";
        if("ba_po_position".equals(field)){
            // Positions also fetch adminorg.boid and isstandardpos, which the department-match
            // check below needs.
            selectField = "id,boid,firstbsed,adminorg.boid,isstandardpos";
        }
        DynamicObjectCollection dys =  ORM.create().query(entityName, selectField, new QFilter("id", "in", ids).toArray());
        // Records are keyed by boid to match the boid stored in each row. Collectors.toMap throws
        // IllegalStateException if two returned records share a boid.
        Map<Long, DynamicObject> recordByBoid = dys.stream().collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("boid"), Function.identity()));
        dataValidates.forEach(importBillData->{
            JSONObject data = importBillData.getData().getJSONObject("entryentity");
            long boid = data.getJSONObject(field).getLong("boid");
            // Assumes every row's boid was found by the query; a missing record would make this
            // call fail on null.
            Date firstbsed = recordByBoid.get(boid).getDate("firstbsed");
            Date effectDate = data.getDate("b_effectivedate");
            // Only a firstbsed strictly after b_effectivedate is an error, so equal dates pass.
            // For example, a position effective one day after the start date is reported, while
            // one effective on the same day is accepted.
            if(firstbsed != null && firstbsed.after(effectDate)){
                String errorMsg;
                // The message is chosen by field, with the date formatted as yyyy-MM-dd. Any other
                // field falls back to a generic message that names the record number and the start
                // date.
                if("ba_po_position".equals(field)){
                    errorMsg =  String.format(ResManager.loadKDString("兼职开始日期应晚于或等于当前岗位的生效日期“%s”。", "PartTimeEntryImportValidateServiceImpl_16", "hr-hdm-business"),HRDateTimeUtils.format(firstbsed,"yyyy-MM-dd"));
                } else if ("ba_po_job".equals(field)) {
                    errorMsg =  String.format(ResManager.loadKDString("兼职开始日期应晚于或等于当前职位的生效日期“%s”。", "PartTimeEntryImportValidateServiceImpl_17", "hr-hdm-business"),HRDateTimeUtils.format(firstbsed,"yyyy-MM-dd"));
                } else if ("ba_po_adminorg".equals(field)) {
                    errorMsg = String.format(ResManager.loadKDString("兼职开始日期应晚于或等于当前兼职部门的成立日期“%s”。", "EntryImportDataBuilder_15", "hr-hdm-business"),HRDateTimeUtils.format(firstbsed,"yyyy-MM-dd"));
                }else{
                    errorMsg = ResManager.loadKDString("导入失败，当前所选的“%1$s”数据生效日期晚于“%2$s”。", "ErmanfileValidator_1",
                            "hr-hdm-formplugin",
                            data.getJSONObject(field).getString("number"),
                            HRDateTimeUtils.format(effectDate,"yyyy-MM-dd"));
                }
                writeErrorInfo(importBillData, importLog, errorMsg);
            }
            // This check runs even if the date check already logged an error, so one row can
            // receive two messages.
            if("ba_po_position".equals(field)){
                // 校验兼职岗位所属行政组织和兼职部门是否同一个
                long adminOrgId = data.getJSONObject("ba_po_adminorg").getLongValue("boid");
                long positionAdminOrgId = recordByBoid.get(boid).getLong("adminorg.boid");
                String isStandardPos = recordByBoid.get(boid).getString("isstandardpos");
                // A standard position (isstandardpos "1") skips the department comparison. The
                // return ends only this row's lambda.
                if (!HRStringUtils.isEmpty(isStandardPos) && "1".equals(isStandardPos)) {
                    return;
                }
                LOGGER.info("PartBillPChValidator positionAdminOrgId={}, adminOrgId={}",positionAdminOrgId, adminOrgId);
                // Both values are boids. getLongValue yields 0 when the department boid is
                // missing, which then fails to match any real position org.
                if (positionAdminOrgId != adminOrgId) {
                    String errotMsg = ResManager.loadKDString("导入失败，失败原因：该兼职岗位所属行政组织与兼职部门不一致。", "FirstBsedAndParttimeValidator_1", "hr-hdm-formplugin");
                    writeErrorInfo(importBillData, importLog, errotMsg);
                }
            }
        });
    }
}
