/*
 * Hooks the new HR multi-entry import for part-time entries. Before reference lookups, it narrows
 * the employee picker to employees found by the imported employee numbers, and the change-reason
 * picker to reasons enabled for hdm_parttimeapplybill. It then registers the part-time validators
 * and, when SIHC is enabled, fills appointment-removal relations from dispatch numbers. After data
 * is written back, it fills company, employee, assigned company and job on each entry row and
 * refreshes the grid.
 */
package kd.hr.hdm.formplugin.parttime.web.batch;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.transfer.service.ITransferBillApplicationService;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.hr.hdm.business.domain.utils.SihcConfigUtil;
import kd.hr.hdm.formplugin.parttime.validator.BatchBusinessValidator;
import kd.hr.hdm.formplugin.parttime.validator.FirstBsedAndParttimeValidator;
import kd.hr.hdm.formplugin.parttime.validator.MainAndPartPositionTypeValidator;
import kd.hr.hdm.formplugin.parttime.validator.PartTimeEntryDuplicateValidator;
import kd.hr.hdm.formplugin.parttime.validator.PositionTypeValidator;
import kd.hr.hpfs.business.infrastructure.client.hrpi.HRPIEmployeeRepository;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.common.enu.EntryValidatorEnum;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterBackFillDataEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeBackFillDataEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeInitValidatorEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.HREntryImportPlugin;
import kd.sdk.hr.hpfs.utils.ChgActionUtils;

/**
 * @description 兼职导入插件新版服务类
 */
public class BatchPartTimeEntryImportHREdit implements HREntryImportPlugin {

	private static final Log LOGGER = LogFactory.getLog(BatchPartTimeEntryImportHREdit.class);

	@Override
	public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
		// Only import-triggered lookups of the bb_em_tid employee field are narrowed; picker use
		// from the page keeps its filters.
		if ("bb_em_tid".equals(args.getFieldId())
				&& "hrpi_employeenewf7query".equals(args.getBaseDataName())) {
			if (!args.isImportInvoke()) {
				return;
			}
			// 人员后台过滤：按导入的工号限定雇员范围
			QFilter[] filters = args.getFilters();
			// The existing filters are copied into a mutable list so the employee-id filter can be
			// appended later.
			List<QFilter> filterList = new ArrayList<>(filters.length);
			for (QFilter filter : filters) {
				filterList.add(filter);
			}
			args.setFilters(filterList.toArray(new QFilter[0]));

			List<String> empNumberList = new ArrayList<>(args.getBillDataList().size());
			args.getBillDataList().forEach(data -> {
				// 获取人员数据
				JSONObject jsonObject = data.getData().getJSONObject(args.getEntryKey()).getJSONObject("bb_em_tid");
				// Rows without an empnumber are skipped, so the list holds only numbers that were
				// actually imported.
				if (jsonObject == null || !jsonObject.containsKey("empnumber")) {
					return;
				}
				empNumberList.add(jsonObject.getString("empnumber"));
			});
			// 按工号查询雇员任职经历
			DynamicObject[] dynamicObjects = HRPIEmployeeRepository.listBatchEmpEntrelByEmpNumber(empNumberList);
			// Each returned employment record yields its employee id, and the set drops repeats
			// for employees with several records.
			Set<Long> employeeIds = Arrays.stream(dynamicObjects).map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet());
			// 过滤
			filterList.add(new QFilter("id", "in", employeeIds));
			args.setFilters(filterList.toArray(new QFilter[0]));
		} else if ("affaction".equals(args.getFieldId())
				&& "hpfs_chgaction".equals(args.getBaseDataName())) {
			List<Long> affactionIds = ChgActionUtils.getActionEnableByEntityId("hdm_parttimeapplybill");
			// The original filters are replaced rather than extended, so only enabled reasons can
			// be matched.
			args.setFilters(new QFilter("id", "in", affactionIds).toArray());
		}

	}

	@Override
	public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
		// The same map instance is handed to the first four validators, so all four work on one
		// shared map.
		Map<Integer, String> partpersonNumbers = new HashMap<>();
		args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new PositionTypeValidator(partpersonNumbers,new HashMap<>()));
		args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new FirstBsedAndParttimeValidator(partpersonNumbers,new HashMap<>()));
		args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new MainAndPartPositionTypeValidator(partpersonNumbers,new HashMap<>()));
		args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new BatchBusinessValidator(partpersonNumbers));
		args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new PartTimeEntryDuplicateValidator());
	}

	/**
	 * 启用SIHC时，按派遣单号回填任免关系
	 */
	@Override
	public void beforeBackFillData(BeforeBackFillDataEventArgs args) {
		boolean enableSihc = SihcConfigUtil.enableSihc();
		for (EntryImptBillData data : args.getRowData()) {
			JSONObject entry = data.getData().getJSONObject("entryentity");
			// When SIHC is disabled, every row is skipped and nothing is filled.
			if (!enableSihc) {
				continue;
			}
			String appDispatchNum = entry.getString("appdispatchnum");
			if (!HRStringUtils.isBlank(appDispatchNum)) {
				// The employee id comes from the already resolved bb_em_tid reference in the row.
				Long employeeId = entry.getJSONObject("bb_em_tid").getLong("id");
				DynamicObject appointRemoveRelObj = ITransferBillApplicationService.getInstance().getAppointRemoveRelObj(appDispatchNum, employeeId);
				// Only a found relation is written, as an id reference under appremoverel.
				if (!HRObjectUtils.isEmpty(appointRemoveRelObj)) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("importprop", "id");
					jsonObject.put("id", appointRemoveRelObj.getLong("id"));
					entry.put("appremoverel", jsonObject);
				}
			}
		}
	}

	/**
	 * 回写数据后事件
	 */
	@Override
	public void afterBackFillData(AfterBackFillDataEventArgs args) {
		DynamicObjectCollection entryEntities = args.getDataModel().getEntryEntity("entryentity");
		// Only rows whose company_id is still 0 need a lookup; employee ids are de-duplicated
		// before the batched query.
		List<Long> bbEmployeeIds = entryEntities.stream().filter(dv -> 0L == dv.getLong("company_id"))
				.map(dv -> dv.getLong("bb_em_tid.id")).distinct().collect(Collectors.toList());
		Map<Long, Map<String, Object>> personAboutMaps = getPersonAboutMap(bbEmployeeIds);
		for (DynamicObject billDy : entryEntities) {
			Long employeeId = billDy.getLong("bb_em_tid.id");
			// 设置默认值
			Map<String, Object> personInfo = personAboutMaps.get(employeeId);
			if (null != personInfo) {
				billDy.set("company_id", personInfo.get("company_id"));
			}
			// 设置人员
			billDy.set("employee",billDy.getDynamicObject("bb_em_tid"));
			// 岗位
			DynamicObject positionDy = billDy.getDynamicObject("ba_po_position");
			// 行政组织
			DynamicObject adminObject = billDy.getDynamicObject("ba_po_adminorg");
			// The assigned company comes from the admin organisation's belongcompany and is set
			// only when present.
			DynamicObject companyDy = adminObject == null ? null : adminObject.getDynamicObject("belongcompany");
			// 设置任职公司
			if (!HRObjectUtils.isEmpty(companyDy)) {
				billDy.set("acompany",companyDy);
			}
			// Rows without a position, or whose position has no job, stop here and keep their
			// current ba_po_job.
			if (HRObjectUtils.isEmpty(positionDy)) {
				continue;
			}
			DynamicObject jobDy = positionDy.getDynamicObject("job");
			if (HRObjectUtils.isEmpty(jobDy)) {
				continue;
			}
			// 设置职务信息
			billDy.set("ba_po_job",jobDy);
		}
		// Writing the entry cache and then refreshing entryentity makes the filled values visible
		// on the form.
		args.getDataModel().updateEntryCache(entryEntities);
		args.getFormView().updateView("entryentity");
	}

	/**
	 * 获取雇员关于人员信息
	 */
	private Map<Long, Map<String, Object>> getPersonAboutMap(List<Long> bbEmployeeIds) {
		IPersonAboutService personAboutService = IPersonAboutService.getInstance();
		final int batchSize = 500;
		// 以批量500来获取人员关系信息
		final int size = bbEmployeeIds.size();
		// For example, 1201 ids give 1201/500 = 2 batches plus 1 for the remainder, so three calls
		// cover [0,500), [500,1000) and [1000,1201). An empty list makes no call and returns an
		// empty map.
		final int forIndex = size / batchSize + (size % batchSize > 0 ? 1 : 0);
		List<Map<String, Object>> personAboutMapList = Lists.newArrayListWithExpectedSize(10);

		for (int index = 0; index < forIndex; index++) {
			int toIndex = (index + 1) * batchSize;
			List<Long> subBbEmployeeIds = bbEmployeeIds.subList(index * batchSize,
					toIndex > size ? size : toIndex);
			// 批量获取人员卡片字段
			List<Map<String, Object>> subPersonAboutMapList = personAboutService.getCardFields(subBbEmployeeIds);
			personAboutMapList.addAll(subPersonAboutMapList);
		}
		// Results are keyed by employee_id; if the same id appears twice, the later map wins.
		return personAboutMapList.stream()
				.collect(Collectors.toMap(map -> (Long) map.get("employee_id"), Function.identity(), (oldValue, newValue) -> newValue));
	}

}
