/*
 * Opens the probation-confirmation pages from list and card plugins. The single-employee paths
 * turn an assignment into a parameter map, check the licence, and then open hdm_regbasebill in a
 * new tab. The batch path does several steps in order: load card fields per assignment, wrap them,
 * reject mixed HR orgs, attach employee info, and copy the operation's validation errors onto the
 * wrappers by id. It then opens either the batch bill or a confirmation page with exportable
 * per-row results. The remaining helpers open list, card and mobile views inside container
 * controls. All members are static and share no state except the logger.
 */
package kd.hr.hdm.formplugin.reg.web.applybill;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hdm.business.application.reg.service.helper.RegProcessServiceHelper;
import kd.hr.hdm.business.application.reg.service.helper.validator.BatchRegValidateWrapper;
import kd.hr.hdm.business.application.transfer.dto.ValidateContext;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.hr.hdm.business.domain.reg.service.validate.IBatchRegApplyValidateService;
import kd.hr.hdm.common.reg.util.RegStatusUtil;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.sdk.hr.hdm.common.enums.reg.RegBillTypeEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegDateUnitEnum;
import kd.sdk.hr.hpfs.business.internal.Repository.AssignmentRepository;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

import org.apache.commons.lang3.time.StopWatch;

/**
 * 转正共通类
 */
public class RegularBaseUtils {

	/**
	 * Used only for the batch timing log and the single-id guard in buildEmployeeAndTrialInfo.
	 */
	private static final Log LOGGER = LogFactory.getLog(RegularBaseUtils.class);

    private RegularBaseUtils(){
        //隐藏才构造方法
    }

	/**
	 * 通过试用期id获取员工

	 * */
	public static Map<String,Object> getEmpInfoByTrialPeriod(Long trialPeriodId){
		// 查询试用期信息
		DynamicObject trialPeriodDy = RepositoryUtils.queryById("hrpi_trialperiod", trialPeriodId);

		// A deleted or unknown trial period yields an empty map rather than null, and
		// batchRegApply reads emptiness as "data no longer exists".
		if(trialPeriodDy==null){
			return Maps.newHashMap();
		}
		// The assignment is found through the trial period's assignment reference and may be null;
		// getEmpInfoByAssignment turns null into an empty map.
		DynamicObject assignmentDy = AssignmentRepository.queryById(trialPeriodDy.getLong("assignment.id"));

		return getEmpInfoByAssignment(assignmentDy);
	}

	/**
	 * Callers must check for emptiness, because a null assignment returns an empty map; otherwise
	 * it fills the keys that showRegBillPage and the licence check read.
	 */
	private static Map<String,Object> getEmpInfoByAssignment(DynamicObject assignmentDy){
		// 封装表单页面的转正状态的初始值
		Map<String, Object> customParamMap = new HashMap<>(16);

		// 获取人员信息、职位
		if (assignmentDy != null) {
			//计算转正状态
			String regStatus = RegProcessServiceHelper.getRegStatusByEmployee(assignmentDy.getLong("employee.id"));

			// The same employee id goes under both "employee" (read by the licence check and
			// showRegBillPage) and "bb_em_tid" (forwarded unchanged to the bill page).
			customParamMap.put("employee", assignmentDy.get("employee.id"));
			// 这个被用于获取职位
			customParamMap.put("assignment_id", assignmentDy.get("id"));
			// 这个被用于获取员工
			customParamMap.put("bb_em_tid", assignmentDy.get("employee.id"));
			// The employee number is stored under both "empnumber" and "number" so that either key
			// can be read.
			customParamMap.put("empnumber", assignmentDy.get("employee.empnumber"));
			customParamMap.put("number", assignmentDy.get("employee.empnumber"));
			customParamMap.put("name", assignmentDy.get("employee.name"));
			// This value is computed from the employee id before the map is filled, so it reflects
			// the status at the moment the page opens.
			customParamMap.put("regstatus", regStatus);
			customParamMap.put("org.id", assignmentDy.get("org.id"));
		}

		return customParamMap;
	}

	/**
	 * 单个员工发起转正申请
	 */
	public static void btnRegApply(AbstractFormPlugin plugin, long employeeId) {

		// 获取员工基本信息和转正状态
		String pageKey = "hdm_regbasebill";

		//获取员工的主任职信息
		Map<String, Object> focusRowMap = getEmpInfoByAssignment(AssignmentRepository.queryPrimaryByEmployeeId(employeeId));

		// 判断是否有权限发起, 有权限继续操作, 无权限返回
		if(!RegPageUtils.haveLicence((Long) focusRowMap.get("employee"), plugin.getView())){
			// When the licence check fails, the method stops without opening the bill.
			return;
		}

		// The HR bill type selects the "转正申请 - name" caption in showRegBillPage.
		showRegBillPage(focusRowMap, plugin, pageKey, RegBillTypeEnum.HR.getStatus());
	}

	/**
	 * 批量发起转正申请
	 */
	public static void batchRegApply(AbstractFormPlugin plugin, OperationResult result){
		// Throws when nothing is selected, so the rest of the method can assume at least one row.
		RegularValidatUtils.checkIsSelect(plugin);
		// The cast requires the plugin to be attached to a list view.
		IListView listView = (IListView) plugin.getView();
		ListSelectedRowCollection listSelectedData = listView.getSelectedRows();
        // Exactly one selected row skips the confirmation page and opens the bill directly. Two or
        // more rows go through batch validation instead.
        if(listSelectedData.size() == 1){
            // With a single row, a failed operation result aborts here. With several rows,
            // failures become per-row results instead.
            if (!result.isSuccess()) {
                return;
            }

			String pageKey = "hdm_regbasebill";
			//通过对应试用期id查询员工信息
			Map<String,Object> focusRowMap = getEmpInfoByTrialPeriod((Long) listSelectedData.get(0).getPrimaryKeyValue());
			// An empty map means the trial period or its assignment no longer exists.
			if (CollectionUtils.isEmpty(focusRowMap)) {
				plugin.getView().showErrorNotification(
						ResManager.loadKDString("数据已不存在，请刷新页面。", "RegularBaseUtils_12",
								"hr-hdm-formplugin", new Object[0]));
				return;
			}
			if (!RegPageUtils.haveLicence((Long) focusRowMap.get("employee"), plugin.getView())) {
				return;
			}
			showRegBillPage(focusRowMap, plugin, pageKey, RegBillTypeEnum.HR.getStatus());
            return ;
        }

		// Only the batch path is timed; the elapsed time is logged in nanoseconds.
		StopWatch stopWatch = new StopWatch("batchRegApply");
		stopWatch.start();
        Object[] primaryKeyValues =  listSelectedData.getPrimaryKeyValues();

		// Produces one map per assignment with card fields. Trial periods that are no longer found
		// are dropped, and the order follows the service's map rather than the selection order.
		List<Map<String,Object>> empInfoList = buildEmployeeInfo(primaryKeyValues);

        List<BatchRegValidateWrapper> batchRegValidateWrappers = BatchRegValidateWrapper.genBatchRegValidateWrapper(empInfoList);

		/**
		 *  选中人员的人事管理组织不一致时不能批量发起
		 */
		  boolean orgIsSame = IBatchRegApplyValidateService.getInstance().validateMainOrg()
		  .test(batchRegValidateWrappers);
		  // All selected employees must share the same HR org. Otherwise the method aborts before
		  // any further lookups.
		  if(!orgIsSame){
			  plugin.getView().showErrorNotification(ResManager.loadKDString("选中人员的人事管理组织不一致无法批量发起转正申请。"
			  , "RegularBaseUtils_10", "hr-hdm-formplugin", new Object[0]));
			  return ;
		  }

		// Employee ids come from each wrapper's "employee_id" entry and are cast to Long.
		List<Long> employeeIds =
				batchRegValidateWrappers.stream().map(temp -> (Long) temp.getData().getErmanfileMap().get("employee_id"))
						.collect(Collectors.toList());
		List<Map<String, Object>> employeeAttachInfo =
				IPersonAboutService.getInstance().batchBuildRegInfo(employeeIds);

		// Attaches per-employee info to each wrapper; the lookup map below is keyed by that info's
		// "id". Duplicate keys keep the later wrapper, through (v1, v2) -> v2.
		BatchRegValidateWrapper.matchEmployeeAttachInfo(employeeAttachInfo).accept(batchRegValidateWrappers);
		// id : 任职id
		Map<Object, BatchRegValidateWrapper> wrapperMap =
				batchRegValidateWrappers.stream().collect(Collectors.toMap(temp -> temp.getData().getEmployeeAttachInfo()
						.get("id"), Function.identity(), (v1, v2) -> v2));

		// The operation's own message is suppressed, because errors are shown on the confirmation
		// page instead.
		result.setShowMessage(false);

		// Each operation error is matched to a wrapper by its pk value; errors whose pk matches no
		// key are skipped.
		ValidateResultCollection validateResultCol = result.getValidateResult();
		List<ValidateResult> validateErrors = validateResultCol.getValidateErrors();
		for(ValidateResult validateResult : validateErrors){
			List<OperateErrorInfo>   allErrorInfo =  validateResult.getAllErrorInfo();
			for(OperateErrorInfo operateErrorInfo : allErrorInfo){
				Object pkValue =  operateErrorInfo.getPkValue();
				BatchRegValidateWrapper wrapper = wrapperMap.get(pkValue);
				if(wrapper == null){
					continue;
				}
				// Recording any result here marks the row as failed in showRegConfirm. Several
				// errors for one row each call setResult.
				wrapper.getValidateContext().setResult(operateErrorInfo.getErrorCode(),operateErrorInfo.getMessage());
			}
		}

        // Opens either the batch bill or the confirmation page, depending on whether any wrapper
        // now holds a result.
        showRegConfirm(plugin, batchRegValidateWrappers, "hdm_batchregmulconfirm");
		stopWatch.stop();
		// The time is logged in nanoseconds; for example, 1.5 seconds is logged as 1500000000.
		LOGGER.info("batchRegApply validate finish ,cost time :{}", stopWatch.getNanoTime());
	}

	/**
	 * 构造员工信息
	 */
	public static List<Map<String, Object>> buildEmployeeInfo(Object[] trialPeriodIds) {

        // Ids are cast to Long and collected into a Set, so duplicates collapse; only the
        // assignment reference is loaded.
        DynamicObject[] trialPeriodDys = RepositoryUtils.queryByIds("hrpi_trialperiod",
                "assignment.id", Arrays.stream(trialPeriodIds).map(id->(Long)id).collect(Collectors.toSet()));

        // Two trial periods on the same assignment produce a repeated id here. The service returns
        // a map keyed by assignment, so they become one entry.
        List<Long> assignmentIds = Arrays.stream(trialPeriodDys).map(dy -> dy.getLong("assignment.id")).collect(Collectors.toList());

        Map<Long, Map<String, Object>> cardFields = IPersonAboutService.getInstance().getCardFieldsByAssignment(assignmentIds);

		// A null or empty service result gives an empty list, never null.
		if(cardFields == null || cardFields.size() ==0){
			return new ArrayList<Map<String,Object>>(0);
		}
		return new ArrayList<>(cardFields.values());
	}

	/**
	 * 构造员工及试用期信息，只处理单个试用期id
	 */
	public static List<Map<String, Object>> buildEmployeeAndTrialInfo(Object[] trialPeriodIds) {
		// Only exactly one id is accepted. Null, empty or multiple ids log an error and return an
		// empty list.
		if(trialPeriodIds == null || trialPeriodIds.length != 1){
			LOGGER.error("buildEmployeeAndTrialInfo trialPeriodIds is null or size != 1");
			return new ArrayList<Map<String, Object>>(0);
		}
		String key = "id,employee,assignment,trialstartdate";
        DynamicObject[] trialPeriodDys = RepositoryUtils.queryByIds("hrpi_trialperiod", key,
                Arrays.stream(trialPeriodIds).map(id->(Long)id).collect(Collectors.toSet()));

		// Takes the first row and assumes the query found the trial period.
		DynamicObject trialPeriodDy = trialPeriodDys[0];
		long assignmentId = trialPeriodDy.getLong("assignment.id");

		Map<Long, Map<String, Object>> cardFields = IPersonAboutService.getInstance().getCardFieldsByAssignment(Collections.singletonList(assignmentId));

		// Returns an empty list when the service has nothing for this assignment.
		if(HRMapUtils.isEmpty(cardFields)
				|| HRMapUtils.isEmpty(cardFields.get(assignmentId))){
			return new ArrayList<Map<String,Object>>(0);
		}

		// Adds the assignment id and trial start date into the map the service returned, so the
		// single result row carries both.
		cardFields.get(assignmentId).put("assignment",assignmentId);
		cardFields.get(assignmentId).put("trialstartdate",trialPeriodDy.get("trialstartdate"));

		return new ArrayList<>(cardFields.values());
	}

	/**
	 * Splits the wrappers by whether their ValidateContext holds any result at all.
	 */
	private static void showRegConfirm(AbstractFormPlugin plugin,
			List<BatchRegValidateWrapper> batchRegValidateWrappers, String confirmPageId) {
		List<BatchRegValidateWrapper> errors = new ArrayList<>(batchRegValidateWrappers.size());

		for (BatchRegValidateWrapper batchRegValidateWrapper : batchRegValidateWrappers) {
			// A single recorded result is enough to count the wrapper as an error.
			if (batchRegValidateWrapper.getValidateContext().getValidateResult().size() > 0) {
				errors.add(batchRegValidateWrapper);
			}
		}

		// With no errors the filter keeps every wrapper, and they are passed as "data" to
		// hdm_batchregbill with isAdd false.
		if (errors.size() == 0) {
			List<BatchRegValidateWrapper> leagal = batchRegValidateWrappers.stream().filter(temp -> {
				return temp.getValidateContext().getValidateResult().size() < 1;
			}).collect(Collectors.toList());

			Map<String, Object> params = new HashMap(8);
			params.put("data", leagal);
			params.put("isAdd", false);
			String caption = ResManager.loadKDString("新增批量转正申请", "BatchRegList_4", "hr-hdm-formplugin", new Object[0]);
			TransferPageUtil.showBillPage(plugin.getView(), "hdm_batchregbill", params, "", caption);
		} else {
			// If even one row failed, the confirmation page receives all wrappers plus the failed
			// subset.
			showMulCommitConfirmPage(plugin, batchRegValidateWrappers, confirmPageId, errors);
		}

	}

	/**
	 * Computes summary counts from the two lists. For example, 10 wrappers with 3 errors give
	 * sumlabel 10, incongruentlabel 3 and coincidentlabel 7.
	 */
	public static void showMulCommitConfirmPage(AbstractFormPlugin plugin,
			List<BatchRegValidateWrapper> batchRegValidateWrappers, String confirmPageId,
			List<BatchRegValidateWrapper> errorlog) {
		Map<String, Object> params = new HashMap(8);
		params.put("sumlabel", batchRegValidateWrappers.size());
		params.put("incongruentlabel", errorlog.size());
		params.put("coincidentlabel", batchRegValidateWrappers.size() - errorlog.size());
		// The export file name is the localized prefix with the current date formatted by
		// formatCompactDate.
		params.put("filename", String.format(
				ResManager.loadKDString("导出数据_批量转正申请操作反馈_%s", "", "hr-hdm-formplugin", new Object[0]),
				TransferCommonUtil.formatCompactDate.apply(new Date())));
		params.put("headDataList", initCommitConfirmExcelHead());
		// Export rows are built for every wrapper, passed and failed alike.
		params.put("exportDataList", initCommitConfirmExportData(batchRegValidateWrappers, confirmPageId));

		// Uses the same rule as showRegConfirm: only wrappers without results are passed on as
		// "data".
		List<BatchRegValidateWrapper> leagal = batchRegValidateWrappers.stream().filter(temp -> {
			return temp.getValidateContext().getValidateResult().size() < 1;
		}).collect(Collectors.toList());

		params.put("data", leagal);

		// The close callback uses the same identifier as the confirmation page.
		TransferPageUtil.showModalWithCloseCallback(plugin, confirmPageId, params, "hdm_batchregmulconfirm");
	}

	/**
	 * Head keys must match the keys that initCommitConfirmExportData puts in each row, and their
	 * order sets the column order.
	 */
	public static List<HRExportHeadObject> initCommitConfirmExcelHead() {
		List<HRExportHeadObject> headObjectList = new ArrayList();
		headObjectList.add(
				new HRExportHeadObject("name", ResManager.loadKDString("姓名", "RegularBaseUtils_0", "hr-hdm-business", new Object[0])));
		headObjectList.add(
				new HRExportHeadObject("bb_em_tid.empnumber", ResManager.loadKDString("工号", "RegularBaseUtils_1", "hr-hdm-business", new Object[0])));
		headObjectList.add(
				new HRExportHeadObject("trialstartdate", ResManager.loadKDString("入职日期", "RegularBaseUtils_2", "hr-hdm-business", new Object[0])));
		headObjectList.add(
				new HRExportHeadObject("probation", ResManager.loadKDString("试用期", "RegularBaseUtils_3", "hr-hdm-business", new Object[0])));
		headObjectList.add(
				new HRExportHeadObject("preactualdate", ResManager.loadKDString("预转正日期", "RegularBaseUtils_4", "hr-hdm-business", new Object[0])));
		headObjectList.add(
				new HRExportHeadObject("regstatus", ResManager.loadKDString("转正状态", "RegularBaseUtils_5", "hr-hdm-business", new Object[0])));
		headObjectList.add(
				new HRExportHeadObject("validateResult", ResManager.loadKDString("校验结果", "RegularBaseUtils_6", "hr-hdm-business", new Object[0])));
		headObjectList.add(
				new HRExportHeadObject("validateDescription", ResManager.loadKDString("校验说明", "RegularBaseUtils_7", "hr-hdm-business", new Object[0])));
		return headObjectList;
	}

	public static List<Map<String, Object>> initCommitConfirmExportData(List<BatchRegValidateWrapper> batchRegValidateWrappers, String confirmPageId) {
		List<Map<String, Object>> exportDataList = Lists.newArrayListWithExpectedSize(batchRegValidateWrappers.size() << 1);

		for (int index = 0; index < batchRegValidateWrappers.size(); ++index) {
			Map<String, Object> exportData = Maps.newHashMapWithExpectedSize(16);
            Map<String, Object> ermanfileMap = batchRegValidateWrappers.get(index).getData().getErmanfileMap();
            Map<String, Object> employeeAttachInfo = batchRegValidateWrappers.get(index).getData().getEmployeeAttachInfo();
            exportData.put("name", ermanfileMap.get("name"));
            exportData.put("bb_em_tid.empnumber", ermanfileMap.get("number"));
            exportData.put("trialstartdate", TransferCommonUtil.formatDate.apply((Date)employeeAttachInfo.get("trialstartdate")));
            // Shows the probation as the integer followed directly by the unit name from
            // RegDateUnitEnum, with no separator.
            exportData.put("probation", (Integer)employeeAttachInfo.get("probation")
                    + RegDateUnitEnum.getName((String)employeeAttachInfo.get("probationunit")));
            exportData.put("preactualdate", TransferCommonUtil.formatDate.apply((Date)employeeAttachInfo.get("preactualdate")));
            // An empty status string shows the localized "待转正" text; any other value is translated
            // through RegStatusUtil.
            exportData.put("regstatus", employeeAttachInfo.get("regstatus").equals("") ?
                    ResManager.loadKDString("待转正", "RegularBaseUtils_11", "hr-hdm-formplugin", new Object[0]) :
                    RegStatusUtil.getRegStatusDesc((String)employeeAttachInfo.get("regstatus")));
			ValidateContext validateContext = batchRegValidateWrappers.get(index).getValidateContext();
			String level = validateContext.getResultLevel();
			// Only result level "1" counts as failure and carries a description from map2String.
			// Any other level is reported as success with the description left blank.
			if ("1".equals(level)) {
                exportData.put("validateResult", ResManager.loadKDString("失败", "RegularBaseUtils_13", "hr-hdm-business", new Object[0]));
                exportData.put("validateDescription", validateContext.map2String());
			} else {
                exportData.put("validateResult", ResManager.loadKDString("成功", "RegularBaseUtils_12", "hr-hdm-business", new Object[0]));
			}

            exportDataList.add(exportData);
		}

		return exportDataList;
	}

	/**
	 * Opens hdm_cardviewtpl in the target container, bound to billFormId and given the condition
	 * string as the "params" custom param. Returns the child list view found by page id.
	 */
	public static IListView listParameterShow(AbstractFormPlugin plugin, String targetKey, String billFormId, String condition, QFilter qFilter) {
		ListShowParameter listShowParameter = new ListShowParameter();
		listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
		listShowParameter.getOpenStyle().setTargetKey(targetKey);
		listShowParameter.setFormId("hdm_cardviewtpl");
		listShowParameter.setBillFormId(billFormId);
		// The permission check is skipped only when the bill is hdm_regevent.
		if("hdm_regevent".equals(billFormId)){
			listShowParameter.setHasRight(true); //无需对服务实特的权限
		}
		Map<String, Object> paramMap = new HashMap<>(16);
		paramMap.put("params", condition);
		listShowParameter.setCustomParams(paramMap);
		// The filter is optional; a null QFilter leaves the list unfiltered.
		if (null != qFilter) {
			ListFilterParameter listFilterParameter = new ListFilterParameter();
			listFilterParameter.setFilter(qFilter);
			listShowParameter.setListFilterParameter(listFilterParameter);
		}
		plugin.getView().showForm(listShowParameter);
		// The child view is looked up by page id only after showForm has run.
		return (IListView) plugin.getView().getView(listShowParameter.getPageId());
	}

	/**
	 * Builds a read-only, in-container form that receives the employee id and a fixed "billlistap"
	 * marker.
	 */
	private static FormShowParameter buildFormShowParameter(String targetKey, String formId, Long employeeId){
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setStatus(OperationStatus.VIEW);
		showParameter.getOpenStyle().setShowType(ShowType.InContainer);
		showParameter.getOpenStyle().setTargetKey(targetKey);
		showParameter.setFormId(formId);
		showParameter.setCustomParam("employee", employeeId);
		showParameter.setCustomParam("billlistap", "regApplyBill");
		return showParameter;
	}

	public static IFormView showPageNoAuth(AbstractFormPlugin plugin, String targetKey,
										   String formId, Long employeeId){
		// Returns the opened child view, found by the parameter's page id.
		FormShowParameter showParameter = buildFormShowParameter(targetKey, formId, employeeId);
		showParameter.setHasRight(true); //无需对服务实特的权限
		plugin.getView().showForm(showParameter);
		return plugin.getView().getView(showParameter.getPageId());
	}

	/**
	 * The caption depends on the bill type. A type other than HR or QUICKSINGLE leaves the caption
	 * null.
	 */
	public static void showRegBillPage(Map<String, Object> focusRowMap, AbstractFormPlugin plugin, String pageKey, String billType) {
		// 弹出转正界面, 标题按单据类型区分
		String name = (String) focusRowMap.get("name");
		String caption = null;

		if (RegBillTypeEnum.HR.getStatus().equals(billType)) {
			caption = ResManager.loadKDString(
					"转正申请 - %s", "RegularBaseUtils_8", "hr-hdm-formplugin", name);
		} else if (RegBillTypeEnum.QUICKSINGLE.getStatus().equals(billType)) {
			caption = ResManager.loadKDString(
					"快速转正 - %s", "RegularBaseUtils_9", "hr-hdm-formplugin", name);
		}

		// The employee id is passed as a one-element list under "employee", not as a single value.
		List<Long> employeeList = new ArrayList<>();
		employeeList.add((Long)focusRowMap.get("employee"));
		// 封装表单页面的转正状态的初始值
		Map<String, Object> customParamMap = new HashMap<>(16);
		customParamMap.put("employee", employeeList);
		customParamMap.put("bb_em_tid", focusRowMap.get("bb_em_tid"));
		customParamMap.put("org.id", focusRowMap.get("org.id"));

		//弹出转正申请单页面加载表单标识
		BillShowParameter billShowParameter = new BillShowParameter();
		billShowParameter.setFormId(pageKey);
		billShowParameter.setCustomParams(customParamMap);
		billShowParameter.setCustomParam("regbilltype", billType);
		// The bill opens in a new main tab in ADDNEW status.
		billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		billShowParameter.setCaption(caption);
		billShowParameter.setStatus(OperationStatus.ADDNEW);
		// Adds a marker parameter whose value equals its key.
		billShowParameter.setCustomParam("reg_apply_source_other_tag", "reg_apply_source_other_tag");
		plugin.getView().showForm(billShowParameter);
	}

	/**
	 * Shows hdm_emptutorv2_mly inside bos_moblist in the target container, filtered by qFilter,
	 * with the permission check skipped; the opened view is not returned.
	 */
	public static void showTutorMobList(IFormView view, String targetKey, QFilter qFilter) {
        MobileListShowParameter listShowParameter = new MobileListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey(targetKey);
        listShowParameter.setFormId("bos_moblist");
        listShowParameter.setBillFormId("hdm_emptutorv2_mly");

        ListFilterParameter listFilterParameter = new ListFilterParameter();
        listFilterParameter.setFilter(qFilter);
        listShowParameter.setListFilterParameter(listFilterParameter);
        listShowParameter.setHasRight(true); //无需对服务实特的权限
        view.showForm(listShowParameter);
	}
}
