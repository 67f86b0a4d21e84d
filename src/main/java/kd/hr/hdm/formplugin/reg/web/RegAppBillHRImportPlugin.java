/*
 * Import plugin for the probation-completion application bill: it narrows employee and
 * change-action lookups, registers a custom validator, and marks the save operation as a batch
 * import. The validator loads categories, comments, employees and change actions once per batch.
 * It then checks each row and removes failing rows from the list. The checks cover repeated
 * employee numbers, unknown change actions, a missing effective date on agreement, a category that
 * does not fit the comment, and missing extension data for postponement. The three map fields are
 * filled by validate and read by validateImportBillData, so that method depends on validate having
 * run first.
 */
package kd.hr.hdm.formplugin.reg.web;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.common.service.helper.PersonnelChangeServiceHelper;
import kd.hr.hdm.business.domain.reg.repository.RegEmployeeQueryRepository;
import kd.hr.hdm.business.domain.reg.repository.RegcommentRepository;
import kd.hr.hdm.business.domain.reg.service.common.IDataBaseAboutService;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.hr.impt.core.validate.AbstractValidateHandler;
import kd.sdk.hr.hdm.common.enums.reg.RegCategoryEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegCommentEnum;
import kd.sdk.hr.hpfs.utils.ChgActionUtils;

/**
 * 转正申请单导入插件
 *
 */
public class RegAppBillHRImportPlugin implements HRImportPlugin {

    private static final Log LOGGER = LogFactory.getLog(RegAppBillHRImportPlugin.class);

    // 导入重复校验使用的缓存标识
    private static final String APP_KEY = "hdm_regappbill_import";
    // 缓存key：工号，用于判断重复性
    private static final String REPEAT_KEY = "KEY_RegAppBillImportOp_NUMBER_";
    // 转正分类对应
    private Map<String, Long> noAgreeCategoryMap;
    /**
     * Maps category number to id for categories in the AGREE group. It is rebuilt on every
     * validate call, and a later duplicate number overwrites an earlier one.
     */
    private Map<String, Long> agreeCategoryMap;
    /**
     * Maps comment id to its number, keeping the first value on duplicate ids. It is used to find
     * the number of the AGREE comment.
     */
    private Map<Long, String> regcommentMap;

    /**
     * 基础数据筛选
     */
    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {

        // Applies to the bb_em_tid field when its base data name contains hrpi_employee.
        if ("bb_em_tid".equals(args.getFieldId()) && args.getBaseDataName().contains("hrpi_employee")) {
            QFilter[] filters = args.getFilters();
            List<QFilter> filterList = new ArrayList<>(filters.length);
            //过滤试用人员集合
            for (QFilter filter : filters) {
                filterList.add(filter);
            }
            if (!args.isImportInvoke()) {
                // The never-true condition 1 = 2 makes the employee lookup return nothing unless
                // the import itself invokes it.
                filterList.add(new QFilter("1", "=", 2));
                args.setFilters(filterList.toArray(new QFilter[0]));
                return;
            }

            // During import, PRIMARY_FILTER, IS_CURR_FILTER and IS_HIRE_FILTER from
            // RegEmployeeQueryRepository are appended to the incoming filters.
            filterList.add(RegEmployeeQueryRepository.PRIMARY_FILTER);
            filterList.add(RegEmployeeQueryRepository.IS_CURR_FILTER);
            filterList.add(RegEmployeeQueryRepository.IS_HIRE_FILTER);
            args.setFilters(filterList.toArray(new QFilter[0]));
        }else if("affaction".equals(args.getFieldId()) && "hpfs_chgaction".equals(args.getBaseDataName())){
            List<Long> affactionIds = ChgActionUtils.getActionEnableByEntityId("hdm_regbasebill");
            // Change actions are limited to those enabled for hdm_regbasebill, replacing the
            // existing filters.
            args.setFilters(new QFilter("id", "in", affactionIds).toArray());
        }
    }

    /**
     * 初始化自定义校验器
     */
    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        // The anonymous validator declares the AFTER role. It drops invalid rows by removing them
        // from the list it is given.
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new AbstractValidateHandler() {
            // 自定义校验方法重写
            @Override
            public ValidatorOrderEnum setValidatorRole() {
                // 后置校验
                return ValidatorOrderEnum.AFTER;
            }

            @Override
            public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
                LOGGER.info("###RegAppBillImportOp start import, the batch data size is : [{}]",
                        billDataList.size());
                // An empty batch returns before any data is loaded.
                if (billDataList.size() == 0) {
                    return;
                }
                // Every row is read under the first row's main entity id.
                String mainEntityId = billDataList.get(0).getMainEntityId();

                // 迭代器
                Iterator<ImportBillData> it = billDataList.iterator();

                IDataBaseAboutService dataBaseAboutService = IDataBaseAboutService.getInstance();
                List<DynamicObject> categoryList = Arrays.asList(dataBaseAboutService.listRegCateGory());
                // The categories are split into two maps by group id, AGREE or DISAGREE; a later
                // duplicate number wins.
                noAgreeCategoryMap = categoryList.stream().filter(i -> RegCommentEnum.DISAGREE.getId().equals(i.getLong("group.id")))
                        .collect(Collectors.toMap(temp -> temp.getString("number"), temp -> temp.getLong("id"), (o, n) -> n));
                agreeCategoryMap = categoryList.stream().filter(i -> RegCommentEnum.AGREE.getId().equals(i.getLong("group.id")))
                        .collect(Collectors.toMap(temp -> temp.getString("number"), temp -> temp.getLong("id"), (o, n) -> n));

                DynamicObject[] regcomments = RegcommentRepository.getInstance().queryAllEnabled("id, name, number");
                regcommentMap = Arrays.stream(regcomments).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("number"), (oldV, newV) -> (oldV)));

                // 批量查询并组装人员-任职数据
                Set<String> numbers = billDataList.stream().map(i -> {
                    // Rows without an employee add "" to the set. validateImportBillData accepts
                    // such rows without any check.
                    JSONObject employeeJson = i.getData().getJSONObject(mainEntityId).getJSONObject("bb_em_tid");
                    return employeeJson == null ? "" : employeeJson.getString("empnumber");
                }).collect(Collectors.toSet());
                DynamicObject[] employeeDys = RegEmployeeQueryRepository.getInstance().queryEmployeeByNumber("employee,empnumber", numbers);
                // If two records share an empnumber, the first one is kept.
                Map<String, DynamicObject> employeeMap = Arrays.stream(employeeDys).collect(Collectors.toMap(dy -> dy.getString("empnumber"), Function.identity(), (v1, v2) -> v1));

                //批量查询变动操作信息
                String type = ((JSONObject)billDataList.get(0).getData().getJSONObject(mainEntityId).get("affaction")).containsKey("number") ? "number" : "name";
                Set<String> affactions = billDataList.stream().map(importBillData -> importBillData.getData().getJSONObject(mainEntityId).getJSONObject("affaction").getString(type)).collect(Collectors.toSet());
                // Resolves all distinct change-action values in one call, keyed by that same
                // number or name.
                Map<String, DynamicObject> newAffactionMap = PersonnelChangeServiceHelper.getNewAffactionMap(type, affactions);

                //数据遍历校验
                LOGGER.info("###RegAppBillImportOp start basic validate");
                while (it.hasNext()) {
                    ImportBillData importBillData = it.next();
                    boolean validatePass = validateImportBillData(importBillData, employeeMap, importLog, newAffactionMap);
                    if (!validatePass) {
                        // Removing through the iterator keeps the loop valid. The caller's list
                        // loses the failed rows.
                        it.remove();
                    }
                }
                LOGGER.info("###RegAppBillImportOp basic validate completed");
            }
        });
    }

    /**
     * 调用操作前赋值
     */
    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        // Sets batchimport to "true" on the OperateOption stored under the first row's main entity
        // id. This assumes at least one row and an option under that key.
        OperateOption operateOption = args.getOperateOptions().get(args.getImportBillDatas().get(0).getMainEntityId());
        operateOption.setVariableValue("batchimport", "true");
    }

    /**
     * 数据校验
     */
    private boolean validateImportBillData(ImportBillData importBillData, Map<String, DynamicObject> employeeMap, ImportLog impLogger, Map<String, DynamicObject> newAffactionMap) {
        String errorMsg = "";
        JSONObject data = importBillData.getData().getJSONObject(importBillData.getMainEntityId());
        JSONObject employeeJson = data.getJSONObject("bb_em_tid");
        if (employeeJson == null) {
            // A row with no employee passes at once and skips every other check.
            return true;
        }
        // Seen numbers live in an app cache keyed by the request trace id. Repeats are therefore
        // caught across every batch that shares the trace. Example: rows A, B, A under one trace
        // flag the third row.
        String key = REPEAT_KEY + RequestContext.get().getTraceId();
        IHRAppCache cache = HRAppCache.get(APP_KEY);
        List numbers = cache.get(key, List.class);
        if (CollectionUtils.isEmpty(numbers)) {
            numbers = new ArrayList(10);
        }
        String number = employeeJson.getString("empnumber");
        // Only the second and later occurrences fail. The first occurrence is recorded and stays
        // valid.
        if (numbers.contains(number)) {
            errorMsg = ResManager.loadKDString("当前导入批次中工号重复，请核实。", "RegAppBillImportValidator_3", "hr-hdm-opplugin");
            impLogger.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(), importBillData.getStartIndex(), errorMsg);
        } else {
            numbers.add(number);
            cache.put(key, numbers);
        }


        JSONObject affaction = (JSONObject) data.get("affaction");
        String type = affaction.containsKey("number") ? "number" : "name";
        String affactionValue = data.getJSONObject("affaction").getString(type);
        // Fails when the row's number or name is not among the resolved change actions, including
        // when nothing resolved at all.
        if (newAffactionMap.isEmpty() || !newAffactionMap.containsKey(affactionValue)) {
            errorMsg = ResManager.loadKDString("变动操作填写有误，请修改。", "RegAppBillImportValidator_7", "hr-hdm-opplugin");
            impLogger.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(), importBillData.getStartIndex(), errorMsg);
        }

        // 1.是否同意转正为同意转正时，需要填写生效日期
        String regComment = data.getJSONObject("regcomment").getString("number");
        // Agreement means the row's comment number equals the number stored for the AGREE id. If
        // that id is absent, only an empty row value matches. The row must have a regcomment
        // object, or this throws NullPointerException.
        boolean isAgree = regcommentMap.getOrDefault(RegCommentEnum.AGREE.getId(), "").equals(regComment);
        if (isAgree && Objects.isNull(data.get("b_effectivedate"))) {
            errorMsg = ResManager.loadKDString("如果转正意见为“同意转正”，需填写“实际转正日期”。"
                    , "RegAppBillImportValidator_0", "hr-hdm-opplugin");
            impLogger.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(), importBillData.getStartIndex(), errorMsg);
        }

        JSONObject regCategory = data.getJSONObject("regcategory");
        // Category checks run only when the row names a category.
        if (regCategory != null) {

            String regCategoryNumber = data.getJSONObject("regcategory").getString("number");
            //2.当转正意见为“同意转正”时，转正分类不能选择“不同意转正”的数据
            //3. 当转正意见为“不同意转正”时，转正分类不能选择“同意转正”的数据
            if ((isAgree && noAgreeCategoryMap.get(regCategoryNumber) != null) || (!isAgree && agreeCategoryMap.get(regCategoryNumber) != null)) {
                errorMsg = ResManager.loadKDString("“转正分类”和“转正意见”不匹配，请重新选择。"
                        , "RegAppBillImportValidator_6", "hr-hdm-opplugin");
                impLogger.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(), importBillData.getStartIndex(), errorMsg);
            }
            // 4. 转正意见为不同意转正且转正分类为延期转正时，“延长试用期长度/单位”必填
            boolean isPostPhone = RegCategoryEnum.POSTPHONE.getId().equals(noAgreeCategoryMap.get(regCategoryNumber));
            Object pro = data.get("probationex");
            Object proUnit = data.get("probationunitex");
            // The fallback check runs only when probationex or probationunitex is missing.
            if (!isAgree && isPostPhone && (Objects.isNull(pro) || Objects.isNull(proUnit))) {
                boolean isSuccess = validatePostponeInfo(data);
                if (!isSuccess) {
                    errorMsg = ResManager.loadKDString("转正意见为“不同意转正”且转正分类为“延期转正”时，“延长试用期长度/单位”必填。"
                            , "RegAppBillImportValidator_4", "hr-hdm-opplugin");
                    impLogger.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(), importBillData.getStartIndex(), errorMsg);
                }
            }

        }

        // Each failing check overwrites errorMsg, but every failure was already logged. The row
        // passes only if no check set a message.
        return HRStringUtils.isBlank(errorMsg);
    }

    /**
     * Returns false only when the postponement data is incomplete and the extension data is
     * incomplete too. Incomplete postponement data means postponeprobation is null or the string
     * "0", or postponeprobationunit is null. A numeric zero is not equal to "0". Example:
     * postponeprobation "0" with probationex 3 and no probationunitex gives false.
     */
    private boolean validatePostponeInfo(JSONObject data) {
        Object postponeProbation = data.get("postponeprobation");
        Object postponeProbationUnit = data.get("postponeprobationunit");
        Object probationEx = data.get("probationex");
        Object probationExUnit = data.get("probationunitex");
        if ((Objects.isNull(postponeProbation) || "0".equals(postponeProbation)) || Objects.isNull(postponeProbationUnit)) {
            if (Objects.isNull(probationEx) || Objects.isNull(probationExUnit)) {
                return false;
            }
        }
        return true;
    }

}
