/*
 * Drives the edit page of a batch part-time application bill. Binding fills the header labels, the
 * colored status label and the approval panel, then locks the job field on rows that already have
 * a position. Before save, submit or submiteffect, each entry row is copied into an
 * hdm_parttimebillentry object and the same operation is run on those copies in validate-only
 * mode; any failed person opens a result dialog and cancels the operation. After a successful
 * save, submit, submiteffect or unsubmit, the form switches to view status and refreshes, which
 * runs the binding again.
 */
package kd.hr.hdm.formplugin.parttime.web.batch;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.application.parttime.service.IParttimeBillService;
import kd.hr.hdm.business.domain.parttime.validate.BatchParttimeValidateHelper;
import kd.hr.hdm.business.domain.parttime.validate.ParttimeValidateHelper;
import kd.hr.hdm.business.domain.utils.OperationServiceUtil;
import kd.hr.hdm.business.domain.utils.RetryUtil;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.transfer.util.TransferJudgementUtil;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.hr.hdm.formplugin.reg.web.tools.RegBillDrawLabelUtil;

/**
 * @see <br>
 * 		ClassName: BatchParttimeEdit </br> Description: 批量兼职申请单</br>
 */
public final class BatchParttimeEdit extends HRCoreBaseBillEdit {

	private static final Log LOGGER = LogFactory.getLog(ParttimeValidateHelper.class);
	private static final String LBL_BILLNO = "lblbillnoedit";// 单据标题上的单据编号
	private static final String LBL_CREATOR = "lblcreatoredit";// 单据标题上的创建人
	private static final String LBL_CREATETIME = "lblcreatetimeedit";// 单据标题上的创建时间
	private static final String LBL_BIILLSTATUS = "lblbiillstatus";// 单据状态标签
	private static final String RIGHTMAINPANEL = "rightmainpanel";// 审批流面板

	@Override
	public void beforeBindData(EventObject eventObject) {
		super.beforeBindData(eventObject);

		// 给普通字段赋值
		IDataModel model = this.getModel();
		final IFormView view = this.getView();
		// The creator is read straight off the model, so a bill with no creator would fail here;
		// creator and createtime must be set before binding.
		TransferPageUtil.setLblText(view, LBL_BILLNO, (String)model.getValue("billno"));

		TransferPageUtil.setLblText(view, LBL_CREATOR,
				((DynamicObject)(model.getValue("creator"))).getString("name"));

		TransferPageUtil.setLblText(view, LBL_CREATETIME,
				HRDateTimeUtils.format((Date)(model.getValue("createtime")), "yyyy-MM-dd"));

		// 单据状态字段改为label样式

		// 新增状态下，不显示单据状态
		if (TransferJudgementUtil.ADDNEW.test(view.getFormShowParameter().getStatus())) {
			view.setVisible(Boolean.FALSE, LBL_BIILLSTATUS);
		} else {
			view.setVisible(Boolean.TRUE, LBL_BIILLSTATUS);
		}
		setBillStatusLabelWithColorful((String)this.getModel().getValue("billstatus"));
		// issubmit is cast to Boolean, so it must hold a value when the form binds.
		setAuditPanelVisible(this.getModel(), this.getView());

	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		String billStatus = (String)this.getModel().getValue("billstatus");
		// 单据状态为 F 时显示字段集面板
		if ("F".equals(billStatus)) {
			this.getView().setVisible(Boolean.TRUE, "fieldsetpanelap");
		}

		// 已选择兼职岗位的行，兼职职位置灰
		this.setBaPoJobEnable();

	}

	/**
	 * Works per row: index i selects the grid row to lock. Rows without a position are left as
	 * they are rather than re-enabled.
	 */
	private void setBaPoJobEnable(){
		DynamicObjectCollection entryEntity = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
		for(int i = 0;i < entryEntity.size();i++){
			DynamicObject dy = entryEntity.get(i);
			if(dy.get("ba_po_position") != null){
				getView().setEnable(false,i,"ba_po_job");
			}
		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		// Only Yes re-runs the operation named by the callback id; any other answer ends the flow.
		// The afterconfirm flag tells the operation the user has already confirmed, and
		// currbizappid passes the current app.
		if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
			OperateOption operateOption = OperateOption.create();
			operateOption.setVariableValue("afterconfirm", "true");
			operateOption.setVariableValue("currbizappid", getView().getFormShowParameter().getAppId());
			getView().invokeOperation(messageBoxClosedEvent.getCallBackId(), operateOption);
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate)args.getSource();
		String operateKey = operate.getOperateKey();
		switch (operateKey) {
			case "save":
			case "submit":
			case "submiteffect":
				// 校验批量兼职处理结果
				validate(args, operateKey);
				break;
			case "unsubmit":
				// 整单撤销校验
				IParttimeBillService.getInstance().beforeValidateUnSubmit(this, args, this.getModel().getDataEntity().getString("billstatus"));
				break;
			case "donothing_retry":
				// A retry with no selected rows is cancelled, so afterDoOperation never reaches
				// RetryUtil.retry for an empty selection.
				boolean selected = RetryUtil.checkSelectRows(getView());
				args.setCancel(!selected);
				break;
			default:
				break;
		}
	}

	/**
	 * 校验
	 *
	 * @param args    事件参数
	 * @param operate 操作
	 */
	private void validate(BeforeDoOperationEventArgs args, String operate) {
		// The emptiness check reads the model's entries; an empty grid stops the operation before
		// any copying or server call.
		List<DynamicObject> entryData = Lists.newArrayList(getModel().getEntryEntity("entryentity"));
		if (entryData.isEmpty()) {
			getView().showErrorNotification(
					ResManager.loadKDString("兼职人员信息不能为空，发起批量兼职申请时至少存在一行完整的兼职人员信息。",
							"BatchParttimeEdit_0", "hr-hdm-formplugin", new Object[0]));
			args.setCancel(true);
			return;
		}
		DynamicObject batchPartTimeBill = getModel().getDataEntity(true);
		DynamicObjectCollection partTimeBillCollection = batchPartTimeBill.getDynamicObjectCollection("entryentity");
		// 校验时将数据复制到单据行对象中
		List<DynamicObject> batchPartTimeEntryList = getBatchPartTimeEntryList(batchPartTimeBill, partTimeBillCollection);
		OperateOption operateOption = OperateOption.create();
		operateOption.setVariableValue("ishasright", "true");
		operateOption.setVariableValue("skipCheckDataPermission", "true");// 跳过数据权限校验
		operateOption.setVariableValue("onlyvalidate", "true");// 仅进行校验
		// Each copied row has no header of its own, so the bill's affiliationord id is passed as
		// an option string for the validators.
		operateOption.setVariableValue("affiliationord.id", String.valueOf(batchPartTimeBill.getLong("affiliationord.id")));// 批量兼职申请单上的 affiliationord.id
		// Because onlyvalidate is set, the operation only runs its checks on the copies; the real
		// save or submit continues afterwards unless args is cancelled.
		OperationResult operationResult = OperationServiceUtil.localInvokeOperation(batchPartTimeEntryList.toArray(new DynamicObject[0]),
				operate, operateOption);
		// A null result or a success lets the operation go ahead.
		if (operationResult != null && !operationResult.isSuccess()) {
			// 批量兼职申请 信息校验，获取操作结果视图所需数据
			Map<String, Object> valResult = BatchParttimeValidateHelper.getInstance().buildOperateInfoByValResult(batchPartTimeEntryList, operationResult, operate);
			// Only a nonzero failperson count blocks the operation. For example, with three rows
			// and one failing person the count is 1, so the dialog opens and the operation is
			// cancelled. A failed result with a count of 0 is allowed through.
			if ((int)valResult.get("failperson") != 0) {
				TransferPageUtil.showFormViewOfModal(getView(), "hdm_parttimeoperateresult", valResult);
				// 阻断操作
				args.setCancel(true);
			}

		}
	}

	/**
	 * 批量兼职关联兼职单据
	 *
	 * @param batchPartTimeBill        批量兼职申请单
	 * @param partTimeBillCollection   批量兼职申请单兼职人员分录
	 * @return 兼职单据行列表
	 */
	private List<DynamicObject> getBatchPartTimeEntryList(DynamicObject batchPartTimeBill, DynamicObjectCollection partTimeBillCollection) {
		List<DynamicObject> batchPartTimeEntryList;
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hdm_parttimebillentry");

		// One copy is made per entry row, in the same order, so the results can be matched back to
		// the rows.
		batchPartTimeEntryList = Lists.newArrayListWithExpectedSize(partTimeBillCollection.size());
		for (DynamicObject entry : partTimeBillCollection) {
			DynamicObject partTimeBillEntry = serviceHelper.generateEmptyDynamicObject();
			HRDynamicObjectUtils.copy(entry, partTimeBillEntry);
			// The entry id is kept so that errors in the result point back to the original row,
			// and billstatus and org come from the bill header, which the row copy lacks.
			partTimeBillEntry.set("id", entry.get("id"));
			partTimeBillEntry.set("billstatus", batchPartTimeBill.get("billstatus"));
			partTimeBillEntry.set("org", batchPartTimeBill.get("org"));
			batchPartTimeEntryList.add(partTimeBillEntry);
		}
		return batchPartTimeEntryList;
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		// A missing or failed result skips both the view switch and the retry.
		if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
			return;
		}
		FormOperate operate = (FormOperate) args.getSource();
		String operateKey = operate.getOperateKey();
		if (HRStringUtils.equals(operateKey, "save") || HRStringUtils.equals(operateKey, "submit") ||
				HRStringUtils.equals(operateKey, "submiteffect")  || HRStringUtils.equals(operateKey, "unsubmit")) {
			// View status is set before the refresh so that the rebinding sees VIEW and shows the
			// status label.
			this.getView().setStatus(OperationStatus.VIEW);
			this.getView().invokeOperation("refresh");
		}
		if ("donothing_retry".equals(args.getOperateKey())) {
			// Retries the selected rows against the hdm_parttimeapplybill entity of app hdm.
			RetryUtil.retry(this.getView(), "hdm", "hdm_parttimeapplybill");
		}
	}

	/**
	 * 设置单据状态值头部显示，并且设置单据状态颜色
	 *
	 * @param labelValue 选中单据中的单据状态值
	 */
	private void setBillStatusLabelWithColorful(String labelValue) {
		LabelAp statusLabel = RegBillDrawLabelUtil.setBillStatusLabelWithColorful(LBL_BIILLSTATUS, labelValue);
		// The helper builds new label metadata from the status value; replacing the control
		// metadata is what makes the new text and color render.
		this.getView().updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
		// 查看状态下的单据显示单据状态
		if (TransferJudgementUtil.VIEW.test(this.getView().getFormShowParameter().getStatus())) {
			this.getView().setVisible(Boolean.TRUE, new String[] { statusLabel.getKey() });
		} else {
			this.getView().setVisible(Boolean.FALSE, new String[] { statusLabel.getKey() });
		}
		// 显示登记状态标签
		this.getView().setVisible(Boolean.TRUE, new String[] { "lbregstatus" });
	}

	/**
	 * 设置审批流面板显示逻辑
	 *
	 * @param model 模型
	 * @param view  视图
	 */
	private void setAuditPanelVisible(IDataModel model, IFormView view) {
		// The panel appears only when the bill has been submitted and the page is not an audit
		// view.
		if ((Boolean) model.getValue("issubmit") && !TransferCommonUtil.isAuditView(this.getView())) {
			view.setVisible(Boolean.TRUE, RIGHTMAINPANEL);
		} else {
			// 未提交或审批视图下不显示审批流面板
			view.setVisible(Boolean.FALSE, RIGHTMAINPANEL);
		}
	}
}
