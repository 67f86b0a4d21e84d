/*
 * Checks each imported batch regularization row against the employee's stored card data and
 * trial-period data, and writes any problem as a row error through RegServiceHelper. The
 * parameter-map constructor loads every labor-relation status and regularization category into
 * maps keyed by id. The no-argument constructor leaves these maps empty, so every category lookup
 * misses. validate groups rows that carry an employee id by that id, then fetches card fields,
 * trial-period info and trial status for all those ids in one batch each. It then walks each
 * card-field record over that employee's rows, checking them and copying trial data into the rows
 * that get far enough. existDataMap lives on the instance and is never cleared, so repeated
 * employee numbers are caught across rows and across later validate calls.
 */
package kd.hr.hdm.formplugin.reg.web.batch.importvalidator;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hdm.business.application.reg.service.helper.RegServiceHelper;
import kd.hr.hdm.business.domain.common.LaborrelstatusRepository;
import kd.hr.hdm.business.domain.reg.repository.RegCateGoryRepository;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.core.validate.AbstractEntryValidateHandler;
import kd.sdk.hr.hdm.common.enums.reg.RegCategoryEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegCommentEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegDateUnitEnum;

public class RegEntryErmanFileValidator extends AbstractEntryValidateHandler {
    private static final Log LOGGER = LogFactory.getLog(RegEntryErmanFileValidator.class);

    // 已校验的待转正人员（工号 -> 姓名），用于检测重复数据
    private Map<String,String> existDataMap = new ConcurrentHashMap<>();

    // 入参机构 ID
    private long org = 0;

    private Map<Long,DynamicObject> labrelstatusclsMap = new ConcurrentHashMap<>(0);

    private Map<Long,DynamicObject> regcategoryMap = new ConcurrentHashMap<>(0);

    public RegEntryErmanFileValidator(){}

    public RegEntryErmanFileValidator(Map<String,Object> paramMap){
        // The map must hold "org" as a Long; the cast unboxes it, so a missing key fails here.
        org = (long)paramMap.get("org");
        // 查询所有劳动关系类别
        DynamicObject[] labrelstatuscls = LaborrelstatusRepository.getInstance().queryAll("id, name");
        // Collectors.toMap without a merge function throws IllegalStateException if two rows share
        // an id.
        labrelstatusclsMap = Arrays.stream(labrelstatuscls).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));

        // The filter "1" = 1 matches every category, so disabled ones are loaded too and can be
        // reported as disabled.
        DynamicObject[] regcategorys =  RegCateGoryRepository.getInstance().listRegCateGory("id, name, group, enable",
                new QFilter("1", "=", 1));
        regcategoryMap = Arrays.stream(regcategorys).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));
    }

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.BEFORE;
    }

    @Override
    public void validate(List<EntryImptBillData> dataList, ImportLog importLog) {
        // Rows are grouped per employee id because several template rows may name the same
        // employee; all of them are checked against the one card-field record.
        Map<Long,List<EntryImptBillData>> dataMap = new HashMap<>(dataList.size());
        List<Long> employeeIds = new ArrayList<>(dataList.size());
        List<String> ermanfileNumbers = new ArrayList<>(dataList.size());
        Set<Long> affactionIds = new HashSet<>(dataList.size());
        dataList.forEach(importBillData -> {
            // 校验必填项是否通过
            JSONObject entry = importBillData.getData().getJSONObject("entryentity");
            // Rows that RegEntryMustInputValidator marked with MustInputPass false are skipped; a
            // missing flag counts as passed.
            if (entry.containsKey("MustInputPass") && !entry.getBoolean("MustInputPass")) {
                return;
            }
            affactionIds.add(entry.getJSONObject("affaction").getLong("id"));
            JSONObject employee = entry.getJSONObject("bb_em_tid");
            String number = employee.getString("empnumber");
            // A row whose employee object has no id was not matched to a record; only its number
            // is kept, for the log line below, and it gets no further checks here.
            if(employee.containsKey("id")){
                Long employeeId = employee.getLong("id");
                employeeIds.add(employeeId);
                List<EntryImptBillData> importBillDatas = dataMap.getOrDefault(employeeId,new ArrayList<>());
                importBillDatas.add(importBillData);
                dataMap.put(employeeId,importBillDatas);
            }else{
                ermanfileNumbers.add(number);
            }
        });

        LOGGER.info("cannot find ermanfileNumbers:{}",ermanfileNumbers);
        List<Map<String,Object>> cardFields= IPersonAboutService.getInstance().getCardFields(employeeIds);
        List<Map<String, Object>> trialperiods = IPersonAboutService.getInstance().batchBuildRegInfo(employeeIds);
        // If the service returns two entries for one employee, the merge function keeps the first.
        Map<Long, Map<String, Object>> trialperiodMap = trialperiods.stream()
                .collect(Collectors.toMap(map -> ((Long)map.get("employee")), Function.identity(), (v1, v2) -> v1));
        Map<Long,Boolean> isTrialEmployeeMap = IPersonAboutService.getInstance().isTrialPeriod(employeeIds);
        cardFields.forEach(map->{
            Long employeeId = (Long)map.get("employee_id");
            String ermanfileNameInDb = (String) map.get("name");
            String number = (String) map.get("empnumber");
            List<EntryImptBillData> importBillDatas = dataMap.get(employeeId);
            // Each check writes its own error and goes on, so one row can collect several
            // messages; only the trial-period checks and a blank category end the row early.
            importBillDatas.forEach(importBillData -> {
                JSONObject data = importBillData.getData().getJSONObject("entryentity");
                // 校验导入姓名与员工档案姓名是否一致
                JSONObject ermanfile = data.getJSONObject("bb_em_tid");
                String inputName = ermanfile.getString("name");
                if (StringUtils.isNotEmpty(ermanfileNameInDb) && StringUtils.isNotEmpty(inputName) && !ermanfileNameInDb.equals(inputName)) {
                    // 请检查该员工的工号、姓名是否正确。
                    RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog,
                            ResManager.loadKDString("请检查该员工的工号、姓名是否正确。", "RegEntryErmanFileValidator_0", "hr-hdm-formplugin", new Object[0]));
                }

                // 转正意见只能为同意转正（1010）或不同意转正（1020）
                long regcommentId = 0;
                if (data.getJSONObject("regcomment").containsKey("id")) {
                    regcommentId = data.getJSONObject("regcomment").getLong("id");
                }
                if (!((RegCommentEnum.AGREE.getId() == regcommentId || RegCommentEnum.DISAGREE.getId() == regcommentId))) {
                    // 转正意见只能填写“同意转正”或“不同意转正”。
                    RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog,
                            ResManager.loadKDString("转正意见只能填写“同意转正”或“不同意转正”。", "RegEntryErmanFileValidator_4", "hr-hdm-formplugin", new Object[0]));
                }
                Date effectdate = null;
                // A date that cannot be read aborts the whole validate call with a KDException
                // instead of writing a row error.
                try {
                    effectdate = data.getDate("b_effectivedate");
                    if (RegCommentEnum.AGREE.getId() == regcommentId && effectdate == null) {
                        // 如果转正意见为“同意转正”，需填写“实际转正日期”。
                        RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog,
                                ResManager.loadKDString("如果转正意见为“同意转正”，需填写“实际转正日期”。",
                                        "RegEntryErmanFileValidator_5", "hr-hdm-formplugin", new Object[0]));
                    }
                } catch (Exception exception) {
                    LOGGER.error("effectdate parse error:", exception);
                    throw new KDException(exception, BosErrorCode.systemError);
                }

                Map<String, Object> trialPeriod = trialperiodMap.get(employeeId);
                // The return leaves only this row's lambda; the other rows of the same employee
                // are still checked.
                if (trialPeriod == null) {
                    RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog,
                            ResManager.loadKDString("该员工无试用期信息，无法发起转正申请。",
                                    "RegEntryErmanFileValidator_15", "hr-hdm-formplugin", new Object[0]));
                    return;
                }

                // A missing entry in the trial-status map is treated the same as false.
                if (isTrialEmployeeMap.get(employeeId) == null || !isTrialEmployeeMap.get(employeeId)) {
                    // 该员工已不属于试用员工，无法发起转正申请。
                    RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog,
                            ResManager.loadKDString("该员工已不属于试用员工，无法发起转正申请。", "RegEntryErmanFileValidator_14", "hr-hdm-formplugin", new Object[0]));
                    return;
                }

                Date preregulardate = (Date) trialPeriod.get("preactualdate");
                // These puts copy database values into the row so later import steps can use the
                // matched ids, trial dates and probation without querying again.
                ermanfile.put("employee_id", map.get("employee_id"));
                ermanfile.put("assignment_id", map.get("id"));
                ermanfile.put("preactualdate", preregulardate);
                ermanfile.put("ermanfileNameInDb", ermanfileNameInDb);
                data.put("preactualdate",preregulardate);
                data.put("probation",trialPeriod.get("probation"));
                // The text joins the probation amount with the unit's display name; for an amount
                // of 3 it is "3" followed by that name.
                data.put("probationtext",trialPeriod.get("probation") + RegDateUnitEnum.getName((String) trialPeriod.get("probationunit")));
                data.put("probationunit",RegDateUnitEnum.getName((String) trialPeriod.get("probationunit")));
                Date startdate  = (Date) trialPeriod.get("trialstartdate");
                data.put("trialstartdate",startdate);
                // Date.before is strict, so an effective date equal to the trial start date
                // passes; only an earlier one is reported.
                if (RegCommentEnum.AGREE.getId() == regcommentId && effectdate != null && effectdate.before(startdate)) {
                    // 实际转正日期应晚于或等于试用开始日期“%s”，请修改。
                    RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog,
                            ResManager.loadKDString("实际转正日期应晚于或等于试用开始日期“%s”，请修改。", "RegEntryErmanFileValidator_6", "hr-hdm-formplugin", new Object[]{DateUtils.dateToString(startdate,DatePattern.YYYY_MM_DD)}));
                }

                // 查询转正分类所对应的转正意见是否匹配
                long regCategoryId = data.getJSONObject("regcategory").getLongValue("id");
                // getLongValue gives 0 for a missing id, so a row with no category ends here and
                // also skips the duplicate check below.
                if (regCategoryId == 0) return ;
                DynamicObject regCategory = regcategoryMap.get(regCategoryId);
                if (regCategory != null) {
                    // A category is disabled when its enable field is "0"; the row is still
                    // checked against the category's group.
                    if ("0".equals(regCategory.getString("enable"))) {
                        // 转正分类“%s”已禁用，请修改。
                        RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog,
                                ResManager.loadKDString("转正分类“%s”已禁用，请修改。",
                                        "RegEntryErmanFileValidator_8", "hr-hdm-formplugin",
                                        new Object[]{regCategory.getString("name")}));
                    }
                    DynamicObject group = regCategory.getDynamicObject("group");
                    // A category's group id stands for the comment it belongs to; for example, a
                    // category whose group id is 1020 on a row whose comment is 1010 gets this
                    // error.
                    if (group.getLong("id") != regcommentId)
                        // 转正分类“%1$s”对应的转正意见应为“%2$s”，请修改。
                        RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog,
                                String.format(ResManager.loadKDString("转正分类“%1$s”对应的转正意见应为“%2$s”，请修改。",
                                        "RegEntryErmanFileValidator_9", "hr-hdm-formplugin", new Object[0]),
                                        regCategory.getString("name"),group.getString("name")));
                }
                // 检测转正分类
                if (regCategoryId == RegCategoryEnum.POSTPHONE.getId()) {
                    // 检测到转正分类为“延期转正”，批量转正申请暂不支持延期转正，请修改。
                    RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog,
                            ResManager.loadKDString("检测到转正分类为“延期转正”，批量转正申请暂不支持延期转正，请修改。", "RegEntryErmanFileValidator_10", "hr-hdm-formplugin", new Object[0]));
                }

                // The first row with a given number is recorded and passes; every later row with
                // that number gets the duplicate error, which shows the name from the database.
                if (existDataMap.containsKey(number)) {
                    // 当前模板中待转正人员存在重复数据：%1$s%2$s，请检查。
                    RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog,
                            String.format(ResManager.loadKDString("当前模板中待转正人员存在重复数据：%1$s%2$s，请检查。", "RegEntryErmanFileValidator_13","hr-hdm-formplugin", new Object[0]),number,ermanfileNameInDb));
                } else existDataMap.put(number,ermanfileNameInDb);
            });
        });

    }
}
