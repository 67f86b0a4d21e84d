/*
 * Extends the batch entry editor so that each single bill built from the template gets probation
 * data for its employee, the entry's personname column is filled from employment card data, and
 * the employee picker is narrowed. afterTplLoadData loads card fields and probation info for all
 * bill employees in two bulk calls. It stores the card map under employee_db_data in the shared
 * param map, then writes probation fields onto each bill. fullEntryFieldFromBillDys reads that
 * same map entry, which only afterTplLoadData in this class puts there; without it, personname is
 * left unset. beforeShowEmployeeF7 adds permission, org, labour-status, trial and current-version
 * filters to the picker.
 */
package kd.hr.hdm.formplugin.reg.web.batch.quick;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.hr.hdm.common.parttime.entity.BatchBillAttEntity;
import kd.hr.hdm.formplugin.common.batch.BaseBatchEntryEdit;
import kd.sdk.hr.hdm.common.enums.reg.RegDateUnitEnum;

public final class QuickBatchRegBillEdit extends BaseBatchEntryEdit {
	
	private final static Log LOGGER = LogFactory.getLog(QuickBatchRegBillEdit.class);
	
	@Override
	protected BatchBillAttEntity getBatchBillAttEntity() {
		// Starts from the parent's entity and overrides its three entity identifiers, so the
		// shared batch logic reads and writes the entry, batch and single bill entities named
		// here.
		BatchBillAttEntity batchBillAttEntity = super.getBatchBillAttEntity();
		
		// 设置单据分录标识
		batchBillAttEntity.setBatchEntryEntityName("hdm_entryregbill");
		
		// 设置单据标识
		batchBillAttEntity.setBatchEntityName("hdm_batchregbill");
		
		// 设置单据对应的入转调离表单标识
		batchBillAttEntity.setSingleEntityName("hdm_regbasebill");
		
		return batchBillAttEntity;
	}
	
	/**
	 * 批量单据加载业务模板数据后的操作处理
	 * @param batchBillAttEntity 容器
	 */
	@Override
	protected void afterTplLoadData(BatchBillAttEntity batchBillAttEntity) {
		super.afterTplLoadData(batchBillAttEntity);
		
		List<DynamicObject> singleBillDys = batchBillAttEntity.getBillDys();
		// With no bills there is nothing to fill, and returning early also avoids calling the
		// services with an empty id list.
		if (CollectionUtils.isEmpty(singleBillDys)) {
			return;
		}
		
		// 获取单据中所有的员工
		List<Long> employeeIds = singleBillDys.stream()
				.map(dy -> dy.getLong("bb_em_tid" + ".id"))
				.collect(Collectors.toList());
		
		// 获取员工在职信息
		List<Map<String, Object>> cardFields = IPersonAboutService.getInstance().getCardFields(employeeIds);
		// key:employeeId value:员工在职信息
		Map<Long, Map<String, Object>> cardMap = cardFields.stream()
				.collect(Collectors.toMap(map -> (Long)map.get("employee_id"), Function.identity(), (v1, v2) -> v1));
		
		// Caching the card map in the shared param map lets fullEntryFieldFromBillDys look up
		// names later without querying again.
		Map<String, Object> paramMap = batchBillAttEntity.getParamMap();
		paramMap.put("employee_db_data", cardMap);
		
		// 获取员工的试用期信息
		List<Map<String, Object>> trialPeriods = IPersonAboutService.getInstance().batchBuildRegInfo(employeeIds);
		// key:根据员工id获取员工的试用期信息 values:试用期信息
		Map<Long, Map<String, Object>> trialPeriodDataMap = trialPeriods.stream()
				.collect(Collectors.toMap(map -> (Long) map.get("employee"), Function.identity(), (v1, v2) -> v1));
		
		// Both lookup maps keep the first record when an employee id repeats, so bills for the
		// same employee all receive the same data.
		for (DynamicObject singleBill : singleBillDys) {
			// 获取单据中员工id
			long employeeId = singleBill.getLong("bb_em_tid" + ".id");
			// 获取员工在职信息
			Map<String, Object> cardFieldMap = cardMap.get(employeeId);
			
			// A bill is skipped when either its card data or its probation data is missing, and
			// its fields keep their template values.
			if (HRMapUtils.isEmpty(cardFieldMap)) {
				// 如果单据中的员工不存在在职信息则跳过
				continue;
			}
			
			// 获取员工的试用期信息
			Map<String, Object> trialPeriodMap = trialPeriodDataMap.get(employeeId);
			if (HRMapUtils.isEmpty(trialPeriodMap)) {
				// 如果单据中的员工不存在试用期信息则跳过
				continue;
			}
			
			// 预计转正日期字段赋值
			Date preRegularDate = (Date) trialPeriodMap.get("preactualdate");
			singleBill.set("preactualdate", preRegularDate);
			
			// 试用期时长字段赋值
			singleBill.set("probation", trialPeriodMap.get("probation"));
			// Builds the display text by string concatenation: a duration of 3 and a unit name U
			// give "3U", and a missing duration gives "null" followed by the unit name.
			singleBill.set("probationtext", trialPeriodMap.get("probation")+ RegDateUnitEnum.getName(
					(String) trialPeriodMap.get("probationunit")));
			
			// 试用期时长单位字段赋值
			singleBill.set("probationunit", trialPeriodMap.get("probationunit"));
			
			// 试用期开始日期字段赋值
			Date startDate = (Date) trialPeriodMap.get("trialstartdate");
			singleBill.set("trialstartdate", startDate);
		}
	}
	
	/**
	 * 将employeeId获取的字段赋值给对应字段
	 *
	 * @param singleBillDy 单据体数据
	 * @param fieldName 字段名
	 * @param fieldValue 字段值
	 * @param tableValueSetter 分录
	 * @param batchBillAttEntity 容器
	 */
	@Override
	protected void fullEntryFieldFromBillDys(DynamicObject singleBillDy, String fieldName, Object fieldValue, TableValueSetter tableValueSetter, BatchBillAttEntity batchBillAttEntity) {
		// The parent fills the requested field first; this override adds the personname column
		// only when the current property is the employee field and the entry has that column.
		super.fullEntryFieldFromBillDys(singleBillDy, fieldName, fieldValue, tableValueSetter, batchBillAttEntity);
		
		// 单据字段
		String propName = batchBillAttEntity.getSinglePropName();
		// 分录字段
		Set<String> batchBillEntryPropSet = batchBillAttEntity.getBatchBillEntryPropSet();
		
		// 员工字段
		if ("bb_em_tid".equals(propName) && batchBillEntryPropSet.contains("personname")) {
			// Both guards return silently, leaving personname unset, when the card map was never
			// stored in the param map.
			Map<String, Object> paramMap = batchBillAttEntity.getParamMap();
			if (HRMapUtils.isEmpty(paramMap)) {
				return;
			}
			
			Object empObj = paramMap.get("employee_db_data");
			if (!(empObj instanceof Map)) {
				return;
			}
			
			// 获取员工id对应的员工信息
			Map<Long, Map<String, Object>> cardMap = (Map<Long, Map<String, Object>>) empObj;
			long employeeId = singleBillDy.getLong("bb_em_tid" + ".id");
			// 获取员工在职信息
			Map<String, Object> singleCardMap = cardMap.get(employeeId);
			
			// Writes the card's name into personname through the parent's normal field-setting
			// path; employees without card data get no name.
			if (HRMapUtils.isNotEmpty(singleCardMap)) {
				super.fullEntryFieldFromBillDys(singleBillDy, "personname", singleCardMap.get("name"), tableValueSetter, batchBillAttEntity);
			}
		}
	}
	
	/**
	 * 人员字段行动态过滤
	 * @param listShowParameter 列表单据参数
	 * @param batchBillAttEntity 容器
	 */
	@Override
	protected void beforeShowEmployeeF7(ListShowParameter listShowParameter, BatchBillAttEntity batchBillAttEntity) {
		super.beforeShowEmployeeF7(listShowParameter, batchBillAttEntity);
		
		// Asks the hrcs permission service which admin orgs the current user may manage for
		// hdm_regbasebill under this app; the result decides the permission filter below.
		long userId = RequestContext.get().getCurrUserId();
		String appId = getView().getFormShowParameter().getCheckRightAppId();
        Map<String, Object> queryParams = new HashMap<>();
		// 因为单据不存在人员模糊查询 ，所以获取的权限在此处与员工任职权限匹配
		AuthorizedOrgResult result = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getUserAdminOrgsF7",
				new Object[]{userId, appId, "hdm_regbasebill", "47150e89000000ac", "empmanageadminorg",queryParams});
		
		// Users with all-org permission get no admin-org restriction. Otherwise the list is
		// filtered on the assignment's admin org, and the same restriction on adminorg is also
		// passed, serialized, as the custom parameter bizQFilterKey.
		if (!result.isHasAllOrgPerm()) {
			List<Long> hasPermOrgs = result.getHasPermOrgs();
			listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("hrpi_assignment.adminorg", "in",hasPermOrgs));
			QFilter filter = new QFilter("adminorg", "in", hasPermOrgs);
			listShowParameter.getCustomParams().put("bizQFilterKey", filter.toSerializedString());
		}
		
		// 获取主单上的组织
		QFilter orgFilter = new QFilter("hrpi_assignment.org", "=", ((DynamicObject) getModel().getValue("org")).getPkValue());
		// 过滤员工劳动关系状态
		QFilter isStatusFilter = new QFilter("hrpi_empentrel.laborrelstatus", "in", IPersonAboutService.getInstance().getTrialLaborRelStatusIds());
		// 过滤存在试用期的单据
		QFilter isTrialFilter = new QFilter("hrpi_empentrel.istrial", "=", "1");
		// 过滤当前版本
		QFilter isCurrFilter = new QFilter("hrpi_empentrel.iscurrentdata", "=", "1");
		
		// These four filters are always added, so only employees of the header org with a trial
		// labour-relation status, istrial set and the current record version are listed. The
		// header org must already be chosen, because its primary key is read when the org filter
		// is built.
		listShowParameter.getListFilterParameter().getQFilters().add(orgFilter);
		listShowParameter.getListFilterParameter().getQFilters().add(isStatusFilter);
		listShowParameter.getListFilterParameter().getQFilters().add(isTrialFilter);
		listShowParameter.getListFilterParameter().getQFilters().add(isCurrFilter);
	}
}
