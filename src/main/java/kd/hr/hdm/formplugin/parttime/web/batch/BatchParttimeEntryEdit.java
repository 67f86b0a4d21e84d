/*
 * Runs the row logic of the batch part-time bill's entry grid. It reacts to field changes in each
 * row, limits one F7 picker, and fills the fields that depend on the changed one. propertyChanged
 * sends each change to a row handler chosen by field key: new admin org, position, effective date
 * or dispatch number. Org and position changes then recompute default and direct superiors through
 * remote HRMP service calls. A dispatch-number change can open a confirm box, and the box's
 * callback id carries the row index and relation id so that confirmCallBack can finish the link.
 */
package kd.hr.hdm.formplugin.parttime.web.batch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillViewForWebApi;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.util.SerializationUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.application.parttime.service.helper.ParttimeServiceHelper;
import kd.hr.hdm.business.application.transfer.service.ITransferBillApplicationService;
import kd.hr.hdm.business.domain.parttime.external.IParttimeAdminOrgExternalService;
import kd.hr.hdm.business.domain.utils.SihcConfigUtil;
import kd.hr.hpfs.business.infrastructure.client.hrpi.HRPIEmployeeRepository;
import kd.sdk.hr.haos.business.repository.AdminOrgHrRepository;
import kd.sdk.hr.hpfs.utils.ChgActionUtils;

/**
 * 描述：批量兼职录入单-分录插件
 *
 */

public final class BatchParttimeEntryEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {
	private static final Log LOG = LogFactory.getLog(BatchParttimeEntryEdit.class);
	/**
	 * Field key used by listener registration, by the change dispatch in propertyChanged, and by
	 * the write-back in dealPositionChange.
	 */
	private static final String BA_PO_ADMINORG = "ba_po_adminorg";
	private static final String B_EFFECTDATE = "b_effectivedate";

	@Override
	public void registerListener(EventObject eventObject) {
		// Registers this plugin as the before-F7 listener on four basedata fields. beforeF7Select
		// only adds filtering for affaction, so picks on the other three are not filtered here.
		super.registerListener(eventObject);
		BasedataEdit aadminorg = (BasedataEdit) getView().getControl(BA_PO_ADMINORG);
		aadminorg.addBeforeF7SelectListener(this);// 新主任组织

		BasedataEdit positionF7 = (BasedataEdit) this.getView().getControl("ba_po_position");
		positionF7.addBeforeF7SelectListener(this);// 新主任职务

		BasedataEdit hisJob = (BasedataEdit) this.getView().getControl("ba_po_job");
		hisJob.addBeforeF7SelectListener(this);// 新主任岗位

		BasedataEdit affaction = (BasedataEdit) getView().getControl("affaction");
		affaction.addBeforeF7SelectListener(this);// 整体异动操作

	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
	}

	@Override
	public void afterBindData(EventObject e) {
		// After binding, copies each row's bb_em_tid into employee, sets the visibility of the
		// part-time status column, syncs job enablement and caches the org-design id list.
		super.afterBindData(e);
		EntryGrid entryGrid = (EntryGrid) this.getView().getControl("entryentity");
		List<FieldEdit> fieldEdits = entryGrid.getFieldEdits();
		OperationStatus status = this.getView().getFormShowParameter().getStatus();

		DynamicObjectCollection entryentity = this.getModel().getDataEntity(true)
				.getDynamicObjectCollection("entryentity");
		if (!entryentity.isEmpty()) {
			for (int rowIndex = 0; rowIndex < entryentity.size(); rowIndex++) {
				DynamicObject entryRow = entryentity.get(rowIndex);
				this.getModel().setValue("employee", entryRow.get("bb_em_tid"), rowIndex);
			}
		}

		// The status column is shown only when the form is neither new nor being edited, for
		// example in view mode.
		boolean visible = !status.equals(OperationStatus.ADDNEW) && !status.equals(OperationStatus.EDIT);
		for (FieldEdit fieldEdit : fieldEdits) {
			String fieldKey = fieldEdit.getFieldKey();
			if (fieldKey.equals("parttimestatus")) {
				fieldEdit.setVisible("parttimestatus", visible);
			}
		}
		this.setBaPoJobEnable();

		// 缓存组织体系
		List<Long> orgDesignIdList = IParttimeAdminOrgExternalService.getInstance().invokeGetEntityDimValue(
				RequestContext.get().getCurrUserId(), "1WX49GDDDZ0V", "hdm_batchparttime", "47150e89000000ac",
				"orgdesign");
		// The list is stored as JSON under orgDesignIdList so it can be read back from the page
		// cache of the same page.
		getPageCache().put("orgDesignIdList", SerializationUtils.toJsonString(orgDesignIdList));

	}

	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		// Job enablement is refreshed first, before any early return, so it stays in step even
		// when a web API call skips the rest.
		setBaPoJobEnable();
		// Web API 调用且上下文要求忽略重载数据模型时不处理
		if (this.getView() instanceof BillViewForWebApi) {
			// A missing IGNORE_RELOADDATAMODEL variable counts as false, so only an explicit true
			// skips handling.
			Boolean ignoreReLoad = (Boolean) Optional
					.ofNullable(this.getModel().getContextVariable("IGNORE_RELOADDATAMODEL"))
					.orElse(Boolean.FALSE);
			if (ignoreReLoad) {
				return;
			}
		}
		String propertyName = args.getProperty().getName();
		ChangeData[] changeDataArray = args.getChangeSet();
		// Only the first entry of the change set is read. An empty grid or a negative row index
		// stops handling before the row lookup.
		ChangeData changeData = changeDataArray[0];
		int rowIndex = changeData.getRowIndex();
		DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true)
				.getDynamicObjectCollection("entryentity");
		if (dynamicObjectCollection.isEmpty() || rowIndex < 0) {
			return;
		}
		DynamicObject entryDy = dynamicObjectCollection.get(rowIndex);
		// Org and position changes both end by recomputing superiors, because the default superior
		// depends on both the org and the position of the row.
		switch (propertyName) {
		case BA_PO_ADMINORG:
			dealAadminorgChange(changeData, rowIndex, entryDy);
			setBillSuperior(rowIndex);
			break;
		case "ba_po_position":
			dealPositionChange(entryDy, changeData, rowIndex);
			setBillSuperior(rowIndex);
			break;
		case B_EFFECTDATE:
			checkEffectDateAgainstEntryDate(entryDy);
			break;
		case "appdispatchnum":
			changeAppDispatchNum(rowIndex, entryDy);// 任免通知书编号发生变化
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		// For affaction only, limits the choices to actions enabled for hdm_parttimeapplybill and
		// passes businessvalue 1 to the picker form.
		String key = evt.getProperty().getName();
		// 整体异动事由:只能选择数据=业务异动
		if ("affaction".equals(key)) {
			List<Long> affactionIds = ChgActionUtils.getActionEnableByEntityId("hdm_parttimeapplybill");
			evt.getFormShowParameter().setCustomParam("businessvalue", "1");// 业务异动
			evt.getCustomQFilters().add(new QFilter("id", "in", affactionIds));
		}
	}

	// 处理新主任组织变化
	private void dealAadminorgChange(ChangeData changeData, int rowIndex, DynamicObject entryDy) {
		DynamicObject newValue = (DynamicObject) changeData.getNewValue();
		DynamicObject aposition = entryDy.getDynamicObject("ba_po_position");
		DynamicObject bjob = entryDy.getDynamicObject("ba_po_job");
		// This is read from the position held before this change. It is empty when no position is
		// chosen, so a missing position passes the non-standard checks below.
		String isStandardPos = Optional.ofNullable(aposition).map(pos -> pos.getString("isstandardpos")).orElse("");
		// Clearing the org also clears the company. It clears position and job too, unless the
		// position is standard (isstandardpos 1), which is kept.
		if (newValue == null) {
			// 兼职主任的公司清空
			this.getModel().setValue("acompany", null, rowIndex);

			// 兼职任主任职务
			if (!"1".equals(isStandardPos)) {
				// 新主任职务
				this.getModel().setValue("ba_po_position", null, rowIndex);
				// 新主任岗位
				this.getModel().setValue("ba_po_job", null, rowIndex);
			}
			return;
		}

		// 新主任组织
		long adminOrgId = newValue.getLong("boid");
		// The org's boid is stored next to it, and the job check below compares boids rather than
		// version ids.
		this.getModel().setValue("ba_po_adminorgbo", adminOrgId, rowIndex);

		// 兼职主任的公司取组织所属公司
		DynamicObject company = newValue.getDynamicObject("belongcompany");
		this.getModel().setValue("acompany", company, rowIndex);

		// 获取主任职务岗位信息
		DynamicObject primaryPosition = entryDy.getDynamicObject("bb_po_position");
		DynamicObject primaryJob = entryDy.getDynamicObject("bb_po_job");
		String primaryIsStandardPos = Optional.ofNullable(primaryPosition).map(pos -> pos.getString("isstandardpos"))
				.orElse("");
		// 兼职任主任岗位
		// 新主任职务与原主任职务均未选标准岗且岗位均不为空，
		// 新主任组织与原主任组织相同且兼职岗位与原岗位相同时，清空兼职岗位
		if ("".equals(isStandardPos) && bjob != null && "".equals(primaryIsStandardPos) && primaryJob != null
				&& newValue.getLong("boid") == entryDy.getLong("bb_po_adminorg.boid")
				&& bjob.getLong("boid") == entryDy.getLong("bb_po_job.boid")) {
			// Reached only when both position standard flags are empty, both jobs are set, and the
			// org and job boids match the primary ones. For example, primary org boid 100 with job
			// boid 7, against new org boid 100 with part-time job boid 7, clears the part-time
			// job.
			this.getModel().setValue("ba_po_job", null, rowIndex);
		}

		// 兼职任主任职务
		// 新主任职务选用的不是标准岗，不选标准岗
		if (aposition != null && !"1".equals(isStandardPos)
				&& entryDy.getLong("ba_po_position.adminorg.id") != newValue.getLong("id")) {
			// 新主任职务所属组织与新主任组织不相同
			this.getModel().setValue("ba_po_position", null, rowIndex);

		}
	}

	/**
	 * 行数据中新主任职务为空时，新主任岗位才可输入 否则置为禁止选择
	 */
	private void setBaPoJobEnable() {
		// Walks every row, not just the changed one. Afterwards each row's job is editable exactly
		// when its position is empty; otherwise dealPositionChange fills the job from the
		// position.
		DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true)
				.getDynamicObjectCollection("entryentity");
		for (int i = 0; i < entryEntity.size(); i++) {
			DynamicObject dy = entryEntity.get(i);
			boolean isNull = dy.get("ba_po_position") == null;
			this.getView().setEnable(isNull, i, "ba_po_job");
		}
	}

	/**
	 * 修改兼职生效日期的时候，判断兼职生效日期是否早于员工用工关系的开始日期，早于时提示。
	 *
	 * @param entryDy
	 */
	private void checkEffectDateAgainstEntryDate(DynamicObject entryDy) {
		// Only warns. The effective date stays on the row even when the warning shows.
		Date effectdate = entryDy.getDate(B_EFFECTDATE);
		if (effectdate == null) {
			return;
		}
		// startdate is written back to the row after the first lookup, so later date edits on the
		// same row skip the repository call.
		Date startdate = entryDy.getDate("startdate");// 获取员工用工关系中的起始日期
		if (startdate == null) {
			long employeeId = entryDy.getLong("bb_em_tid.id");
			// 获取员工的用工关系
			List<DynamicObject> empEntrelDyList = HRPIEmployeeRepository.listBatchEmpEntrelAttachs("id ,employee.id,entrydate ",
					Collections.singletonList(employeeId));

			if (!CollectionUtils.isEmpty(empEntrelDyList)) {
				// Takes entrydate from the first returned relation, so with several relations the
				// list order decides which one is used.
				startdate = (Date) empEntrelDyList.get(0).get("entrydate");// 获取员工用工关系中的起始日期
				entryDy.set("startdate", startdate);
			}
		}
		if (startdate != null && HRDateTimeUtils.dayAfter(startdate, effectdate)) {
			// The message carries the employment start date formatted as yyyy-MM-dd.
			this.getView().showErrorNotification(ResManager.loadKDString("兼职开始日期应晚于或等于用工开始日期“{0}”。",
					"BatchParttimeEntryEdit_0", "hr-hdm-formplugin", HRDateTimeUtils.format(startdate, "yyyy-MM-dd")));
		}

	}

	/**
	 * 处理主任职务变化
	 *
	 * @param entryDy
	 * @param changeData
	 * @param rowIndex
	 */
	private void dealPositionChange(DynamicObject entryDy, ChangeData changeData, int rowIndex) {
		// Stops when the position did not really change or was cleared. Clearing also empties the
		// job inside checkPropetyValueChange.
		if (checkPropetyValueChange(changeData, rowIndex)) {
			return;
		}
		DynamicObject jobDy = entryDy.getDynamicObject("ba_po_position.job");
		DynamicObject positionDy = entryDy.getDynamicObject("ba_po_position");

		// 新主任岗位取职务的岗位
		if (!HRObjectUtils.isEmpty(jobDy)) {
			// The job follows the chosen position's job and is cleared when that position has
			// none. This keeps the rule that the job is only hand-editable without a position.
			this.getModel().setValue("ba_po_job", jobDy, rowIndex);
		} else {
			this.getModel().setValue("ba_po_job", null, rowIndex);
		}

		// 新职务BO
		if (positionDy != null) {
			this.getModel().setValue("ba_po_positionbo", positionDy.get("boid"), rowIndex);
		}

		String isStandardPos = Optional.ofNullable(positionDy).map(dyn -> dyn.getString("isstandardpos")).orElse("");
		// Standard positions stop here, so their org is never filled in from the position.
		if ("1".equals(isStandardPos)) {
			return;
		}

		// The org is filled from the position's org only when it is empty; an org that is already
		// chosen is never overwritten.
		if (entryDy.getDynamicObject("ba_po_adminorg") == null) {
			DynamicObject aadminorg = entryDy.getDynamicObject("ba_po_position.adminorg");
			getModel().setValue(BA_PO_ADMINORG, aadminorg, rowIndex);
			if (aadminorg != null) {
				long adminOrgId = aadminorg.getLong("id");
				Set<Long> idSet = new HashSet<>();
				idSet.add(adminOrgId);
				// The org is reloaded by id through AdminOrgHrRepository. The loaded object, or
				// null if the id is absent from the map, goes into ba_po_adminorgbo.
				Map<Long, DynamicObject> idToAdminOrgDynMap = AdminOrgHrRepository.getInstance().getDynByIds(idSet);
				DynamicObject boDy = idToAdminOrgDynMap.get(adminOrgId);
				this.getModel().setValue("ba_po_adminorgbo", boDy, rowIndex);
			}
		}
	}

	/**
	 * 处理任免通知书编号变化
	 *
	 * @param rowIndex
	 * @param entryDy
	 */
	private void changeAppDispatchNum(int rowIndex, DynamicObject entryDy) {
		String appDispatchNum = entryDy.getString("appdispatchnum");
		// A blank number drops any linked appointment relation on the row.
		if (HRStringUtils.isBlank(appDispatchNum)) {
			getModel().setValue("appremoverel_id", null, rowIndex);
			return;
		}
		IPageCache pageCache = getView().getPageCache();
		// The enableSihc flag is fetched once per page and cached as a boolean string; later
		// number edits read it from the cache.
		String enableSihc = pageCache.get("enableSihc");
		if (HRStringUtils.isBlank(enableSihc)) {
			enableSihc = SihcConfigUtil.enableSihc().toString();
			pageCache.put("enableSihc", enableSihc);
		}
		if (Boolean.TRUE.toString().equals(enableSihc)) {

			// The relation is looked up by dispatch number plus the row's employee id. If none is
			// found nothing is written, so any earlier appremoverel_id stays.
			long employeeId = entryDy.getLong("bb_em_tid_id");
			DynamicObject appointRemoveRelObj = ITransferBillApplicationService.getInstance()
					.getAppointRemoveRelObj(appDispatchNum, employeeId);
			if (!HRObjectUtils.isEmpty(appointRemoveRelObj)) {
				long appRemRelId = appointRemoveRelObj.getLong("id");
				if (ITransferBillApplicationService.getInstance().needConfirmAppointmentWritten()) {
					// 存在任免信息时，若参数勾选确认，需要提示任免信息
					getPageCache().put("appremoverel", String.valueOf(appRemRelId));
					String tipContent = ParttimeServiceHelper.getAppDispatchNumChangeTip(appointRemoveRelObj, entryDy);
					// The callback id has the form appdispatchnum_row_relId, for example
					// appdispatchnum_3_1001 for row 3 and relation 1001. confirmCallBack splits it
					// on underscores and reads parts 1 and 2.
					String callBackId = HRStringUtils.format("{}_{}_{}", "appdispatchnum", rowIndex, appRemRelId);
					ConfirmCallBackListener confirmCallBack = new ConfirmCallBackListener(callBackId, this);
					this.getView().showConfirm(tipContent, MessageBoxOptions.OKCancel, confirmCallBack);
				} else {
					// Without the confirmation setting, the relation is linked at once.
					getModel().setValue("appremoverel_id", appRemRelId, rowIndex);
				}
			}
		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		String callBackId = messageBoxClosedEvent.getCallBackId();
		MessageBoxResult result = messageBoxClosedEvent.getResult();
		// The prefix match routes only dispatch-number confirmations here. The id must keep its
		// three underscore-separated parts, or the parsing below throws.
		if (HRStringUtils.startsWithIgnoreCase(callBackId, "appdispatchnum")) {
			String[] callBackIdArr = callBackId.split("_");
			int rowIndex = Integer.parseInt(callBackIdArr[1]);
			long appRemRelId = Long.parseLong(callBackIdArr[2]);
			if (result.equals(MessageBoxResult.Yes)) {
				getModel().setValue("appremoverel_id", appRemRelId, rowIndex);
			} else {
				getModel().setValue("appremoverel", null, rowIndex);
			}
		}
	}

	private boolean checkPropetyValueChange(ChangeData changeData, int rowIndex) {
		// Returns true when the position handler should stop: both values are null, the new value
		// is the same instance as the old, or the value was cleared (which also empties the job).
		// Only a different non-null position returns false.
		DynamicObject stdPositionOldValue = (DynamicObject) changeData.getOldValue();
		DynamicObject stdPpositionNewValue = (DynamicObject) changeData.getNewValue();
		if (stdPositionOldValue == null && stdPpositionNewValue == null) {
			return true;
		}

		// 数据没有发生改变
		if (stdPpositionNewValue != null && stdPositionOldValue == stdPpositionNewValue) {
			return true;
		}
		if (stdPpositionNewValue == null) {
			this.getModel().setValue("ba_po_job", null, rowIndex);
			return true;
		}
		return false;
	}

	/**
	 * 获取默认上级和选择上级
	 *
	 * @param rowIndex
	 */
	private void setBillSuperior(int rowIndex) {
		// Default superiors come from the row's org and position, and direct superiors from
		// ba_po_tid. Direct superiors win, and defaults fill ba_su_superior only when there are
		// none. For example, direct [] with default [5,6] gives [5,6], and direct [9] gives [9].
		DynamicObject baPoAdminOrg = (DynamicObject) getModel().getValue("ba_po_adminorg", rowIndex);
		DynamicObject baPoPosition = (DynamicObject) getModel().getValue("ba_po_position", rowIndex);
		// 获取默认上级
		Long[] defaultSuperiorIds = getDefaultSuperior(baPoAdminOrg, baPoPosition);

		// 是否需要设置默认直接上级
		boolean hasDefaultSuperior = defaultSuperiorIds.length > 0;
		if (hasDefaultSuperior) {
			getModel().setValue("ba_su_defsuperior", defaultSuperiorIds, rowIndex);
		}

		DynamicObject baPoTid = (DynamicObject) getModel().getValue("ba_po_tid", rowIndex);

		// 获取直接上级/选择上级
		Long[] superiorIds = getSuperiorIds(baPoTid);
		if (superiorIds.length > 0) {
			getModel().setValue("ba_su_superior", superiorIds, rowIndex);
		} else if (hasDefaultSuperior) {// 有默认直接上级取默认直接上级，没有则不赋值
			getModel().setValue("ba_su_superior", defaultSuperiorIds, rowIndex);
		}
		LOG.info("setBillSuperior-rowIndex:{},defaultSuperiorIds:{},superiorIds:{}", rowIndex, defaultSuperiorIds,
				superiorIds);
	}

	/**
	 * 获取默认上级
	 *
	 * @param adminOrgDy
	 * @param positionDy
	 * @return
	 */
	private Long[] getDefaultSuperior(DynamicObject adminOrgDy, DynamicObject positionDy) {
		// 管理组织为空时，直接上级/选择上级字段置空
		if (adminOrgDy == null) {
			// With no org, both superior fields are cleared and an empty array goes back, so
			// setBillSuperior writes no default.
			getModel().setValue("ba_su_superior", null);
			getModel().setValue("ba_su_defsuperior", null);
			return new Long[0];
		}
		List<Map<String, Object>> defaultSuperiorParamList = new ArrayList<>();
		Map<String, Object> defaultSuperiorParam = new HashMap<>();
		String tag;
		// 无职务，则取组织默认上级
		if (positionDy == null) {
			// Tag 2 is sent when there is no position, and also for a position that is not a
			// leader. Tag 1 is sent only for a position with isleader true.
			tag = "2";
			LOG.info("PerChgBillTplLoadUtils.setDefaultSuperior position is empty,tag :{}", tag);
		} else {
			defaultSuperiorParam.put("position", positionDy.getLong("boid"));
			tag = (positionDy.getBoolean("isleader") ? "1" : "2");
		}
		// The org boid is both sent in the request and used as the key into the returned map.
		Long adminOrgBOId = adminOrgDy.getLong("boid");
		defaultSuperiorParam.put("tag", tag);

		defaultSuperiorParam.put("org", adminOrgBOId);
		defaultSuperiorParam.put("employee", adminOrgBOId);
		// Superiors are queried as of the current moment, not as of the bill's effective date.
		defaultSuperiorParam.put("querydate", new Date());
		defaultSuperiorParamList.add(defaultSuperiorParam);
		@SuppressWarnings("unchecked")
		Map<Long, List<Map<String, Object>>> defaultSuperiors = (Map<Long, List<Map<String, Object>>>) HRMServiceHelper
				.invokeHRMPService("hrpi", "IHRPIEmpSupRelService", "querySuperiors",
						new Object[] { defaultSuperiorParamList });
		LOG.info("PerChgBillTplLoadUtils.getSuperiorIds defaultSuperiorParamList:{},superior:{}", defaultSuperiorParam,
				defaultSuperiors);
		if (defaultSuperiors != null) {
			List<Map<String, Object>> defaultSuperior = defaultSuperiors.get(adminOrgBOId);
			if (defaultSuperior != null) {
				// Each returned item's empposorgrel.id becomes a superior id, and items whose id
				// converts to null are dropped.
				return defaultSuperior.stream()
						.map(item -> HRJSONUtils.getLongValOfCustomParam(item.get("empposorgrel.id")))
						.filter(Objects::nonNull).toArray(Long[]::new);
			}
		}
		return new Long[0];
	}

	/**
	 * 获取直接上级/选择上级
	 *
	 * @param empPosDy
	 * @return
	 */
	private Long[] getSuperiorIds(DynamicObject empPosDy) {
		// ba_po_tid's id is sent as an emp-position-org relation id and queried for direct
		// superiors as of now. A missing row value or an empty result gives an empty array.
		if (empPosDy == null) {
			return new Long[0];
		}
		List<Long> empPosIds = new ArrayList<>();
		long empPosOrgRelId = empPosDy.getLong("id");
		empPosIds.add(empPosOrgRelId);
		@SuppressWarnings("unchecked")
		Map<Long, List<Map<String, Object>>> superiors = (Map<Long, List<Map<String, Object>>>) HRMServiceHelper
				.invokeHRMPService("hrpi", "IHRPIEmpSupRelService", "queryDirectSuperiorByEmpPosOrgRelId",
						new Object[] { empPosIds, new Date() });
		LOG.info("PerChgBillTplLoadUtils.getSuperiorIds empPosIds:{},superiors:{}", empPosIds, superiors);
		if (superiors != null) {
			List<Map<String, Object>> superior = superiors.get(empPosOrgRelId);
			if (superior != null) {
				return superior.stream()
						.map(item -> HRJSONUtils.getLongValOfCustomParam(item.get("empposorgrel.id")))
						.filter(Objects::nonNull).toArray(Long[]::new);
			}
		}
		return new Long[0];
	}

}
