/*
 * Import plugin for probation key events: it sets the start form, installs a custom validator,
 * turns off the framework's repeat-data check, limits which employees a row may reference, and
 * stamps the operator on saved objects. When the employee reference is resolved, it loads each
 * row's employee records and trial records. It matches them by trial start date and assignment,
 * and stores the matches per employee number in a map it shares with the validator. The employee
 * lookup is then narrowed to the ids matched this way.
 */
package kd.hr.hdm.formplugin.reg.web;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hdm.business.application.reg.service.helper.validator.ProbationKeyEventImportValidateHelper;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.hr.hpfs.business.domain.utils.RepositoryUtils;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.plugin.AfterInitContextArgs;
import kd.hr.impt.common.plugin.AfterLoadStartPageEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

/**
 * 试用期重点关注-信息导入
 *
 */
public final class ProbationKeyEventImportPlugin extends HRDataBaseList implements HRImportPlugin {

    /**
     * 员工-试用信息暂存map
     */
    private final Map<String, List<DynamicObject>> trialByempNumberMap = new ConcurrentHashMap<>(16);

    /**
     * 导入起始页面的表单标识
     */
    @Override
    public void afterLoadStartPage(AfterLoadStartPageEventArgs args) {
        args.setFormId("hdm_regevent");
    }

    /**
     * 初始化自定义校验器
     */
    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        // The validator gets the same map instance that beforeQueryRefBd fills. The map is
        // concurrent and is never cleared here, so its entries last as long as this plugin
        // instance.
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new ProbationKeyEventImportValidateHelper(trialByempNumberMap));
    }

    /**
     * 调用操作前设置操作人
     */
    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        Object[] dynamicObjects = args.getDynamicObjects();
        // The cast needs the runtime array to be a DynamicObject array. Any other array type
        // throws ClassCastException.
        this.setOperator((DynamicObject[]) dynamicObjects);
    }

    /**
     * 初始化上下文补充，关闭原有重复性校验
     */
    @Override
    public void afterInitContext(AfterInitContextArgs args) {
        // Turns off the framework's own duplicate-row check for this import.
        args.setDisableRepeatDataValidator(true);
    }

    /**
     * 设置操作人信息
     */
    private void setOperator(DynamicObject[] dynamicObjects) {
        Arrays.stream(dynamicObjects).forEach(dynamicObject -> {
            // Every object gets the current request user as operator and importsource "1",
            // overwriting whatever the row carried.
            dynamicObject.set("bizoperator_id", RequestContext.get().getCurrUserId());
            dynamicObject.set("importsource", "1");
        });
    }

    /**
     * 基础资料类型字段过滤
     */
    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        // Only the employee field that points at hrpi_employee is narrowed. Other reference
        // lookups keep their incoming filters.
        if ("employee".equals(args.getFieldId()) && "hrpi_employee".equals(args.getBaseDataName())) {
            QFilter[] filters = args.getFilters();
            List<QFilter> filterList = new ArrayList<>(filters.length);
            filterList.addAll(Arrays.asList(filters));
            if (!args.isImportInvoke()) {
                // The condition 1 = 2 never holds, so outside an import call the employee lookup
                // returns no records.
                filterList.add(new QFilter("1", "=", 2));
                args.setFilters(filterList.toArray(new QFilter[0]));
                return;
            }
            //批量查询并组装人员-任职试用信息
            List<String> employeeNumbers = args.getBillDataList().stream().map(importBillData -> {
                JSONObject data = (JSONObject) importBillData.getData().get("hdm_regevent");
                return ((JSONObject) data.get("employee")).getString("empnumber");
            }).collect(Collectors.toList());
            // Loads, in one query, the current-version employee records whose empnumber appears
            // anywhere in the batch.
            DynamicObject[] employees = RepositoryUtils.queryDynamicObjects("hrpi_employee", "id,empnumber", new QFilter[]{new QFilter("empnumber", "in", employeeNumbers).and("iscurrentversion", "=", "1")});
            List<Long> employeeIds = Arrays.stream(employees).map(dy -> dy.getLong("id")).collect(Collectors.toList());
            Map<String, List<DynamicObject>> empDyByEmpNumberMap = Arrays.stream(employees).collect(Collectors.groupingBy(dy -> dy.getString("empnumber")));
            DynamicObject[] trialPeriods = IPersonAboutService.getInstance().queryTrialPeriodByEmployeeId(employeeIds, true);
            // Trial records are grouped by employee number so each row can pick out its own
            // candidates.
            Map<String, List<DynamicObject>> trialPeriodByEmpNumberMap = Arrays.stream(trialPeriods).collect(Collectors.groupingBy(dy -> dy.getString("employee.empnumber"), Collectors.toList()));
            //匹配人员并设置试用信息cache
            List<Long> matchEmployeeIds = new ArrayList<>(args.getBillDataList().size());
            for (ImportBillData importBillData : args.getBillDataList()) {
                JSONObject data = (JSONObject) importBillData.getData().get("hdm_regevent");
                String empNumber = ((JSONObject) data.get("employee")).getString("empnumber");
                Date trialStartDate = data.getDate("trialstartdate");
                String assignmentNumber = data.get("assignment") == null ? null : ((JSONObject) data.get("assignment")).getString("number");
                List<DynamicObject> trialPeriodList = trialPeriodByEmpNumberMap.getOrDefault(empNumber, new ArrayList<>(0));
                // A trial record matches when it starts on the same day as the row's
                // trialstartdate and has the same assignment number as the row. A condition whose
                // row value is empty is skipped. Example: a row dated the 1st with no assignment
                // keeps only the records starting the 1st, and a row with neither value keeps all
                // of them.
                List<DynamicObject> matchTrialPeriodList = trialPeriodList.stream().filter(trial -> {
                    boolean res = true;
                    if (trialStartDate != null) {
                        res = HRDateTimeUtils.dayEquals(trialStartDate, trial.getDate("trialstartdate"));
                    }
                    if (!HRStringUtils.isEmpty(assignmentNumber)) {
                        res = res && assignmentNumber.equals(trial.getString("assignment.number"));
                    }
                    return res;
                }).collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(matchTrialPeriodList)) {
                    // A non-empty match replaces any list stored earlier for this employee number.
                    trialByempNumberMap.put(empNumber, matchTrialPeriodList);
                } else {
                    //未匹配到时使用已暂存的试用信息
                    matchTrialPeriodList = trialByempNumberMap.get(empNumber);
                }
                if (CollectionUtils.isNotEmpty(matchTrialPeriodList)) {
                    // The first matched trial record supplies the employee id. Without one, the
                    // employee record loaded by number is used. A row with neither adds no id.
                    matchEmployeeIds.add(matchTrialPeriodList.get(0).getLong("employee.id"));
                } else {
                    List<DynamicObject> empDys = empDyByEmpNumberMap.get(empNumber);
                    if (CollectionUtils.isNotEmpty(empDys)) {
                        matchEmployeeIds.add(empDys.get(0).getLong("id"));
                    }
                }
            }
            // The lookup may only return the collected ids, on top of the incoming filters.
            filterList.add(new QFilter("id", "in", matchEmployeeIds));
            args.setFilters(filterList.toArray(new QFilter[0]));
        }
    }

}
