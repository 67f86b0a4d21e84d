/*
 * Runs the end-part-time flow from a list of position-relation records. The first time the
 * endparttime operation fires, beforeDoOperation cancels it and opens a modal form instead. With
 * one row selected, that form is pre-filled with a default change action; otherwise it is a batch
 * form that receives the selected ids. When the modal closes with data, closedCallBack invokes
 * endparttime again with the option variable endparttime set to "true" plus the entered values,
 * and beforeDoOperation lets that second pass run. After a run that has no error or validation
 * info, afterDoOperation replaces the standard result message with a success notice and clears the
 * selection.
 */
package kd.hr.hdm.formplugin.parttime.web;

import com.google.gson.Gson;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.query.QueryListPlugin;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

/**
 * 任职经历记录列表插件
 */
public final class PartTimePersonList extends QueryListPlugin implements ItemClickListener {

	private static final Log LOG = LogFactory.getLog(PartTimePersonList.class);
	private static final String KEY_ENDPARTTIME = "endparttime";
	private static final String FIELD_PARTENDDATE = "partenddate";
	private static final String CALLBACK_ENDPARTTIMEFILE = "endparttimefile";
	private static final String CALLBACK_BATCHENDPARTTIMEFILE = "batchendparttimefile";
	private static final long POSTYPE = 1020L;

	@Override
	public void setFilter(SetFilterEvent setFilterEvent) {
		// Only rows linked to an employee are listed. Current records come first (iscurrentdata
		// descending), then rows are sorted by start date and end date, both ascending.
		setFilterEvent.getQFilters().add(new QFilter("hrpi_employee.id", "!=", null));
		setFilterEvent.setOrderBy("iscurrentdata desc ,startdate asc ,enddate asc");
	}

	/**
	 * 单据操作成功后的消息提醒
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String operateKey = args.getOperateKey();
		if (HRStringUtils.equals(operateKey, KEY_ENDPARTTIME)) {
			OperationResult operationResult = args.getOperationResult();
			List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
			// The default message is suppressed only when there are no error or validation infos.
			// With any error the framework's result message is kept, and the selection stays in
			// place so the user can retry.
			if (allErrorOrValidateInfo.isEmpty()) {
				operationResult.setShowMessage(false);
				this.getView().showSuccessNotification(
						ResManager.loadKDString("终止兼职成功，数据同步人员中，请稍后刷新数据查看。", "PartTimePersonList_1", "hr-hdm-formplugin"));
				IListView listView = (IListView) this.getView();
				listView.clearSelection();
			}
		}
	}

	/**
	 * 单选时弹出终止兼职面板，多选时弹出批量终止兼职面板。
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate op = (FormOperate) args.getSource();
		String operateKey = op.getOperateKey();
		// This flag is empty on a user click and "true" only on the re-invocation from
		// closedCallBack, which tells the two passes apart.
		String repeatEnter = op.getOption().getVariableValue("endparttime", "");
		if (HRStringUtils.equals(operateKey, KEY_ENDPARTTIME)) {
			// 跳过操作分批处理
			op.getOption().setVariableValue("bos_skip_op_batch", "true");
			// On the first pass the modal is opened and the operation is cancelled below, so the
			// real work runs only on the second pass, which carries the entered values.
			if (!HRStringUtils.equals(repeatEnter, "true")) {
				ListSelectedRowCollection selectedRows = this.getSelectedRows();
				// Primary keys are cast to Long. Exactly one id selects the single-record form;
				// any other count, including zero, goes to the batch form.
				List<Long> ids = selectedRows.stream().map(row -> (Long) row.getPrimaryKeyValue())
						.collect(Collectors.toList());
				Long defaultAffaction = 0L;
				if (ids.size() == 1) {
				    // The isprimary flag of the selected record decides which of two fixed
				    // change-action numbers is looked up, and only enabled actions match.
				    DynamicObject empposorgrel = RepositoryUtils.queryDynamicObject("hdm_empposorgrel", "id,assignment,isprimary",new QFilter[] { new QFilter("id", "=", ids.get(0))});
					boolean isPrimary = empposorgrel.getBoolean("isprimary");
					DynamicObject affaction;
					if(isPrimary){
						affaction = RepositoryUtils.queryDynamicObject("hpfs_chgaction", "id",
								new QFilter[] { new QFilter("number","=","101400_S").and("enable","=","1")	});
					}else{
						affaction= RepositoryUtils.queryDynamicObject("hpfs_chgaction", "id",
								new QFilter[] { new QFilter("number","=","101100_S").and("enable","=","1")	});
					}

					// When no enabled action matches, the default stays 0L and is still passed to
					// the form.
					if(null!=affaction){
						defaultAffaction = affaction.getLong("id");
					}

					showEndPartTimeFile(defaultAffaction);
				} else {
					showBatchEndPartTime(ids);
				}
				// Cancelling stops this first pass from running without an end date or change
				// action.
				args.setCancel(true);
			}
		}
	}

	/**
	 * Opens hdm_endparttime modally with the default action id under the custom parameter
	 * "defaultAffaction". Its close is routed to closedCallBack under the action id
	 * endparttimefile.
	 */
	private void showEndPartTimeFile(Long defaultAffaction) {
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		formShowParameter.setFormId("hdm_endparttime");
		formShowParameter.setCustomParam("defaultAffaction",defaultAffaction);
		formShowParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_ENDPARTTIMEFILE));
		this.getView().showForm(formShowParameter);
	}

	/**
	 * 弹出批量终止兼职附件录入面板
	 */
	private void showBatchEndPartTime(List ids) {
		// Passes the selected id list as the custom parameter "ids". Its close comes back under
		// batchendparttimefile.
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		formShowParameter.setFormId("hdm_batchendparttime");
		formShowParameter.setCustomParam("ids", ids);
		formShowParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_BATCHENDPARTTIMEFILE));
		this.getView().showForm(formShowParameter);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		Map returnData = (Map) closedCallBackEvent.getReturnData();
		// A null return map means the modal closed without confirming, so no operation is invoked.
		if (null == returnData) {
			return;
		}
		String actionId = closedCallBackEvent.getActionId();
		if (actionId.equals(CALLBACK_ENDPARTTIMEFILE)) {
			OperateOption operateOption = OperateOption.create();
			operateOption.setVariableValue("endparttime", "true");
			operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
			// Expects a Date under partenddate and a Long under affactionId. Both are stored as
			// strings in the option: the date formatted with the YYYY_MM_DD pattern, the id
			// through toString.
			Date partEndDate = (Date) returnData.get(FIELD_PARTENDDATE);
			Long affactionId =  (Long) returnData.get("affactionId");
			operateOption.setVariableValue(FIELD_PARTENDDATE,
					DateUtils.dateToString(partEndDate, DatePattern.YYYY_MM_DD));
			operateOption.setVariableValue("affactionId",affactionId.toString());
			// Because endparttime is now "true", beforeDoOperation skips the dialog and lets this
			// invocation run.
			this.getView().invokeOperation(KEY_ENDPARTTIME, operateOption);
		} else if (actionId.equals(CALLBACK_BATCHENDPARTTIMEFILE)) {
			OperateOption operateOption = OperateOption.create();
			operateOption.setVariableValue("endparttime", "true");
			operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
			// The whole returned map is serialized to JSON with Gson and passed as returnData.
			// batchEndParttime "1" marks the run as the batch variant.
			String returnDataStr = new Gson().toJson(returnData);
			operateOption.setVariableValue("batchEndParttime", "1");
			operateOption.setVariableValue("returnData", returnDataStr);
			this.getView().invokeOperation(KEY_ENDPARTTIME, operateOption);
		}

	}

}
