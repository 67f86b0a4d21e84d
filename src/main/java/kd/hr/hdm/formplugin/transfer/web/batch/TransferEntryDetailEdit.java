/*
 * Edits one row of a parent batch-transfer form's "entryentity" grid in a dialog. Before binding,
 * it either starts a new record (org taken from the parent header, number read from the code rule)
 * or copies the chosen parent row into this form's model. Clicking the confirm bar item runs a
 * duplicate check and a validate-only save, then closes the dialog; in a workflow task outside
 * add-new status it saves through the service and refreshes the parent instead. On close, a
 * page-cache "save" flag decides whether the edited values are written back into the parent row or
 * the placeholder row is removed. The custom parameter "entryparam" (keys isAdd, update, row) is
 * read at bind, check and close time.
 */
package kd.hr.hdm.formplugin.transfer.web.batch;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ISVInfo;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.application.transfer.dto.ValidateContext;
import kd.hr.hdm.business.domain.transfer.repository.BatchTransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBatchEntryService;
import kd.hr.hdm.business.domain.utils.OperationServiceUtil;
import kd.hr.hdm.common.transfer.enums.TransferStatusEnum;
import kd.hr.hdm.common.transfer.enums.TransferTypeEnum;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.util.PropertyUtil;

/**
 * 批量调动分录详情表单插件
 */
public final class TransferEntryDetailEdit extends HRCoreBaseBillEdit {

	private static final Log LOG = LogFactory.getLog(TransferEntryDetailEdit.class);

	/**
	 * 工具栏确认按钮标识
	 */
	private static final String BAR_ITEM_AP = "baritemap";

	@Override
	public void afterCreateNewData(EventObject evt) {
		final IDataModel model = this.getModel();
		// Every record created in this form is marked as a batch transfer.
		model.setValue("transfertype", TransferTypeEnum.BATCH.getType());
	}

	@Override
	public void beforeBindData(EventObject evt) {
		super.beforeBindData(evt);
		final IDataModel model = this.getModel();
		try {
			Map<String, Object> param = (Map<String, Object>) this.getView().getFormShowParameter().getCustomParam("entryparam");
			// Without "entryparam" the dialog has no parent row context, so nothing is preset or
			// copied.
			if (param == null) {
				return;
			}
			if ("1".equals(param.get("isAdd"))) {
				DynamicObject orgDy = (DynamicObject) this.getView().getParentView().getModel().getValue("org");
				model.setValue("org", orgDy);
				// Precondition: the parent header org must be set, because a null orgDy fails here
				// and the catch below rethrows the failure as a system error.
				String eBillNo = CodeRuleServiceHelper.readNumber("hdm_transferbatchentry", BatchTransferBillRepository.getServiceHelper().generateEmptyDynamicObject(), String.valueOf(orgDy.getLong("id")));
				model.setValue("billno", eBillNo);
				// This flag is written "true" for a new row; the edit path writes "false" when the
				// row already carries a number.
				getView().getPageCache().put("late_aftercreatenewdate_to_afterbinddateAbstractCodeRule", "true");
				return;
			}
			Integer row = (Integer) param.get("row");
			DynamicObject entryDy = this.getView().getParentView().getModel().getEntryEntity("entryentity").get(row);
			// The employee and action are copied by id, and the listed fields are copied as they
			// are; beforeClosed applies the inverse copy, so the two mappings must stay in step.
			model.setValue("bb_em_tid", entryDy.getLong("bb_em_tid.id"));
			model.setValue("affaction", entryDy.getLong("affaction.id"));
			for (String field : TransferEntryUpdateEdit.DYNAMICOBJECT_COVERT_FIELDLIST) {
				model.setValue(field, entryDy.get(field));
			}
			String emBillNo = entryDy.getString("ebillno");
			if (!HRObjectUtils.isEmpty(emBillNo)) {
				getView().getPageCache().put("late_aftercreatenewdate_to_afterbinddateAbstractCodeRule", "false");
				model.setValue("billno", emBillNo);
			}
			// The row's entry-prefixed columns map to this form's header fields (amainorg to org,
			// entrydescription to description, and so on).
			model.setValue("org", entryDy.get("amainorg"));
			model.setValue("description", entryDy.get("entrydescription"));
			model.setValue("creator", entryDy.get("entrycreator"));
			model.setValue("createtime", entryDy.get("entrycreatetime"));
			model.setValue("modifier", entryDy.get("entrymodifier"));
			model.setValue("modifytime", entryDy.get("entrymodifytime"));
			handleExtProp(row);
		} catch (Exception exception) {
			LOG.error("TransferEntryDetailEdit###beforeBindData", exception);
			throw new KDException(exception, BosErrorCode.systemError);
		}
	}

	/**
	 * Copies into this form every property that PropertyUtil treats as an extension for the
	 * current ISV, that also exists on the parent row, and that has a property type. It returns
	 * silently when row is null, when there is no parent view, or when the index is out of range
	 * (for example row 3 with 3 rows fails the check 3 < 4).
	 */
	private void handleExtProp(Integer row) {
		try {
			if (row == null || this.getView().getParentView() == null) {
				return;
			}
			DynamicObjectCollection entry = this.getView().getParentView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
			if (entry == null || entry.size() < (row + 1)) {
				return;
			}
			DynamicObject rowDy = entry.get(row);
			ISVInfo isvInfo = ISVServiceHelper.getISVInfo();
			DataEntityPropertyCollection properties = this.getModel().getDataEntity().getDynamicObjectType().getProperties();
			DataEntityPropertyCollection props = rowDy.getDynamicObjectType().getProperties();
			for (IDataEntityProperty property : properties) {
				String key = property.getName();
				if (PropertyUtil.isExtProperty(key, isvInfo) && props.containsKey(key) && null != property.getPropertyType()) {
					this.getModel().setValue(key, rowDy.get(key));
				}
			}
		} catch (Exception ex) {
			LOG.error("handleExtProp ex", ex);
			throw new KDException(ex, BosErrorCode.systemError);
		}
	}

	@Override
	public void registerListener(EventObject evt) {
		super.registerListener(evt);
		// Without this registration, beforeItemClick and itemClick are never raised for the
		// confirm item.
		this.addItemClickListeners(BAR_ITEM_AP);
	}

	/**
	 * 点击确认前校验分录重复并执行保存校验
	 *
	 * @param evt 事件源
	 */
	public void beforeItemClick(final BeforeItemClickEvent evt) {
		// The two gates run in order: the duplicate check first, and the validate-only save only
		// if that check passes. Either failure cancels the click, so itemClick does not run and
		// the dialog stays open.
		if (evt.getItemKey().equals(BAR_ITEM_AP)) {
			DynamicObject dataEntity = getModel().getDataEntity();
			DataDiv dataDiv = new DataDiv(dataEntity, new ValidateContext());
			// 校验批量调动重复分录
			this.checkBatchRepeat(dataDiv);
			if (dataDiv.getValidatorContext().getValidateResult().size() > 0) {
				this.getView().showErrorNotification(dataDiv.getValidatorContext().map2String());
				evt.setCancel(true);
				return;
			}
			OperateOption operateOption = OperateOption.create();
			// The save operation is invoked with the onlyvalidate variable so that its validators
			// report on this record. A failed result is shown, and the click is cancelled.
			operateOption.setVariableValue("onlyvalidate", "true");
			final OperationResult operationResult =
					OperationServiceUtil.localInvokeOperation(new DynamicObject[]{dataEntity}, "save", operateOption);
			if (!operationResult.isSuccess()) {
				getView().showOperationResult(operationResult);
				evt.setCancel(true);
			}
		}
	}

	/**
	 * 批量调动分录不允许重复 重复条件 1.同岗同人
	 * 2.同一组织同一职位同一人员
	 *
	 * @param dataDiv 待校验数据及校验结果
	 */
	private void checkBatchRepeat(DataDiv dataDiv) {
		Map<String, Object> param = (Map<String, Object>) getView().getFormShowParameter().getCustomParam("entryparam");
		// If the dialog was opened without "entryparam", no duplicate check is done.
		if (null != param) {
			DynamicObject dataEntity = dataDiv.getDynamicObject();
			long currPositionId = dataEntity.getLong("aposition.id");
			long currJobId = dataEntity.getLong("ajob.id");
			long currOrgId = dataEntity.getLong("aorg.id");
			LOG.info("checkBatchRepeat#currPositionId:{},currJobId:{},currOrgId:{}", currPositionId, currJobId, currOrgId);
			DynamicObjectCollection entryEntityDys = this.getView().getParentView().getModel().getEntryEntity("entryentity");
			// In update mode the original row is compared with the edited values. If the key
			// fields have not changed, the check is skipped, because the row would otherwise match
			// itself. Example: the row had position 100 and the edit keeps 100, so the method
			// returns; if the edit sets 200, checking continues.
			if ("1".equals(param.get("update"))) {
				Integer row = (Integer) param.get("row");
				DynamicObject entryDy = entryEntityDys.get(row);
				// 修改操作：岗位未变，或无岗位时组织和职位均未变，则不校验
				DynamicObject aPosition = entryDy.getDynamicObject("aposition");
				DynamicObject aJob = entryDy.getDynamicObject("ajob");
				DynamicObject aOrg = entryDy.getDynamicObject("aorg");
				// When the original row has a position, only the position decides the skip. The
				// org and job comparison is used only when there is no position and both job and
				// org are present.
				if (Objects.nonNull(aPosition)) {
					// 存在岗位信息只判断岗位
					long beforeUpdatePositionId = aPosition.getLong("id");
					if (currPositionId == beforeUpdatePositionId) {
						return;
					}
				} else if (Objects.nonNull(aJob) && Objects.nonNull(aOrg)) {
					long beforeUpdateJobId = aJob.getLong("id");
					long beforeUpdateOrgId = aOrg.getLong("id");
					if (beforeUpdateOrgId == currOrgId && currJobId == beforeUpdateJobId) {
						return;
					}
				}
			}
			// 同一个人的调动分录
			Map<Long, List<DynamicObject>> entryGroupEmpId = entryEntityDys.stream().filter(entity -> entity.get("bb_em_tid") != null
					&& entity.getLong("bb_em_tid.id") != 0L).collect(Collectors.groupingBy(entity -> entity.getLong("bb_em_tid.id")));
			if (!CollectionUtils.isEmpty(entryGroupEmpId)) {
				// Only rows for the edited record's employee are compared; if the employee has no
				// rows, no error is raised.
				List<DynamicObject> dys = entryGroupEmpId.get(dataEntity.getLong("bb_em_tid.id"));
				if (HRCollUtil.isNotEmpty(dys)) {
					// A non-zero position takes precedence. Org plus job is checked only when both
					// are non-zero; otherwise nothing is checked.
					if (currPositionId != 0L) {
						// 校验岗位
						boolean anyMatch = dys.stream().anyMatch(entryBill -> {
							DynamicObject rowPosition = entryBill.getDynamicObject("aposition");
							return rowPosition != null && currPositionId == rowPosition.getLong("id");
						});
						if (anyMatch) {
							// The message is stored under the key "checkBatchRepeat";
							// beforeItemClick treats any stored result as a failure.
							dataDiv.getValidatorContext().setResult("checkBatchRepeat", ResManager
									.loadKDString("调动人员信息分录已存在重复数据。", "TransferEntryDetailEdit_0", "hr-hdm-formplugin"));
						}
					} else if (currJobId != 0L && currOrgId != 0L) {
						// 校验组织和职位
						boolean anyMatch = dys.stream().anyMatch(entryBill -> {
							DynamicObject rowOrg = entryBill.getDynamicObject("aorg");
							DynamicObject rowJob = entryBill.getDynamicObject("ajob");
							return rowOrg != null && rowJob != null && currOrgId == rowOrg.getLong("id")
									&& currJobId == rowJob.getLong("id");
						});
						if (anyMatch) {
							dataDiv.getValidatorContext().setResult("checkBatchRepeat", ResManager
									.loadKDString("调动人员信息分录已存在重复数据。", "TransferEntryDetailEdit_0", "hr-hdm-formplugin"));
						}
					}
				}
			}

		}
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		final IFormView view = getView();
		String appId = view.getFormShowParameter().getAppId();
		if (evt.getItemKey().equals(BAR_ITEM_AP)) {
			// On the workflow path the record is persisted directly and "save" is not set, so
			// beforeClosed copies nothing back and removes the last row only when isAdd is "1".
			if ("wftask".equals(appId) && !OperationStatus.ADDNEW.equals(this.getView().getFormShowParameter().getStatus())) {
				saveWFAuditingBill();
			} else {
				// The "save" flag tells beforeClosed to write the edited values into the parent
				// row.
				this.getPageCache().put("save", "1");
			}
			// Closing the view triggers beforeClosed, which consumes the flag.
			this.getView().close();
		}
	}

	/**
	 * 工作流修改单据需要保存工作流预览时调动人员信息
	 */
	private void saveWFAuditingBill() {
		// The record is updated through the service, and the parent then runs its refresh
		// operation; sendFormAction pushes that refresh to the client.
		DynamicObject dataEntity = this.getModel().getDataEntity();
		ITransferBatchEntryService.getInstance().update(dataEntity);
		IFormView parentView = this.getView().getParentView();
		// 刷新父页面
		parentView.invokeOperation("refresh");
		this.getView().sendFormAction(parentView);
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		// The data-change prompt is turned off because the write-back to the parent is handled
		// below.
		e.setCheckDataChange(false);
		Map<String, Object> param = (Map<String, Object>) getView().getFormShowParameter().getCustomParam("entryparam");
		if (param == null) {
			return;
		}
		String save = this.getPageCache().get("save");
		Integer row = (Integer) param.get("row");
		IFormView parentView = getView().getParentView();
		IDataModel parentModel = parentView.getModel();
		DynamicObjectCollection entryEntity = parentModel.getEntryEntity("entryentity");
		// When the dialog was not confirmed in add mode, the parent's last row is deleted, on the
		// assumption that the add flow appended the placeholder at the end.
		if (!"1".equals(save)) {
			// 在新增状态下，没有保存就关闭，需要删除新增的一行
			if ("1".equals(param.get("isAdd"))) {
				parentModel.deleteEntryRow("entryentity", entryEntity.size() - 1);
				parentView.updateView("entryentity");
				getView().sendFormAction(parentView);
			}
			return;
		}
		DynamicObject entryTransferBill = this.getModel().getDataEntity();
		// A null row or -1 means the last row; for example, with 5 rows the index becomes 4.
		row = row == null || row.equals(-1) ? entryEntity.size() - 1 : row;
		DynamicObject entryDy = entryEntity.get(row);
		// 新增状态点击添加员工后，没有选择员工就点击保存，需要删除新增的一行
		if (entryTransferBill == null) {
			DynamicObject employee = entryDy.getDynamicObject("bb_em_tid");
			if (employee == null) {
				parentModel.deleteEntryRow("entryentity", row);
			}
			parentView.updateView("entryentity");
			getView().sendFormAction(parentView);
			return;
		}
		// 未将员工取出放入分录，说明在弹出框新增或者复制页面没有选择员工,需要删除新增的一行
		if (entryTransferBill.get("bb_em_tid") == null) {
			parentModel.deleteEntryRow("entryentity", row);
			parentView.updateView("entryentity");
			getView().sendFormAction(parentView);
			return;
		}
		// This is the inverse of the copy in beforeBindData: header fields go back to the row's
		// entry-prefixed columns.
		for (String field : TransferEntryUpdateEdit.DYNAMICOBJECT_COVERT_FIELDLIST) {
			entryDy.set(field, entryTransferBill.get(field));
		}
		entryDy.set("entrydescription", entryTransferBill.get("description"));
		entryDy.set("entrycreator", entryTransferBill.get("creator"));
		entryDy.set("entrycreatetime", entryTransferBill.get("createtime"));
		entryDy.set("entrymodifier", entryTransferBill.get("modifier"));
		entryDy.set("entrymodifytime", entryTransferBill.get("modifytime"));
		entryDy.set("amainorg", entryTransferBill.get("org"));
		// Every confirmed write-back resets the row to the to-transfer status, whatever its
		// earlier status was.
		entryDy.set("transferstatus", TransferStatusEnum.TO_TRANSFER.getStatus());
		TransferCommonUtil.setVidFeild(entryDy);
		// During editing the number was only read with readNumber. In add mode the row's final
		// ebillno comes from getNumber, keyed on the org chosen in this form.
		if ("1".equals(param.get("isAdd"))) {
			String emBillNo = CodeRuleServiceHelper.getNumber("hdm_transferbatchentry", BatchTransferBillRepository.getServiceHelper().generateEmptyDynamicObject(), String.valueOf(entryTransferBill.getLong("org.id")));
			entryDy.set("ebillno", emBillNo);
		}
		handleExtProp(entryDy, entryTransferBill);
		// The parent grid is refreshed and the action is sent so the client shows the updated row.
		parentView.updateView("entryentity");
		getView().sendFormAction(parentView);
	}

	/**
	 * Works in the reverse direction: it walks the target row's properties and copies the
	 * extension ones that the edited record also has, with the same ISV and property-type filters.
	 */
	private void handleExtProp(DynamicObject dynamicObject, DynamicObject entryTransferBill) {
		try {
			ISVInfo isvInfo = ISVServiceHelper.getISVInfo();
			DataEntityPropertyCollection properties = dynamicObject.getDynamicObjectType().getProperties();
			DataEntityPropertyCollection props = entryTransferBill.getDynamicObjectType().getProperties();
			for (IDataEntityProperty property : properties) {
				String key = property.getName();
				if (PropertyUtil.isExtProperty(key, isvInfo) && props.containsKey(key) && null != property.getPropertyType()) {
					dynamicObject.set(key, entryTransferBill.get(key));
				}
			}
		} catch (Exception ex) {
			LOG.error("handleExtProp ex", ex);
			throw new KDException(ex, BosErrorCode.systemError);
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		// Only delegates to the base class; this form adds nothing on callback.
		super.closedCallBack(closedCallBackEvent);
	}
}
