/*
 * Lists part-time application bills. Rows are limited to mid equal to 0 and sorted by effective
 * date, newest first. The photo and name columns are fixed, and empty photos get a default avatar.
 * A hyperlink opens the bill page with the person's name in its title. A confirmed save, submit or
 * submiteffect is re-invoked carrying a flag; the list is refreshed after terminate or retry;
 * unsubmit is capped at 100 rows; terminate confirmation is handed to ParttimeApplyBillHelper both
 * before the operation and on dialog close.
 */
package kd.hr.hdm.formplugin.parttime.web;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeApplyRepository;
import kd.hr.hdm.common.parttime.service.ParttimeApplyBillHelper;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;

/**
 * 兼职申请单列表
 */
public final class ParttimeApplyBillList extends HRDataBaseList {

	private static final Log LOGGER = LogFactory.getLog(ParttimeApplyBillList.class);
	private static final String SELECT_FIELDS = "billno,b_effectivedate,bb_em_tid,billstatus,apositiontype,ba_po_position,astdposition,ba_po_job,affaction";

	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		// 取消列表默认的超链接动作
		args.setCancel(true);
		// 获取焦点单据信息
		IListView listview = (IListView) this.getView();
		// The focus row's primary key is converted to a long through HRJSONUtils and used both to
		// look up the name and to open the page.
		long id = HRJSONUtils.getLongValOfCustomParam(listview.getFocusRowPkId());
		// 构造参数,生成标题
		String caption = ResManager.loadKDString("兼职申请单-{0}", "ParttimeApplyBillList_1", "hr-hdm-formplugin",
				getParttimePersonName(id));
		// 跳转至兼职申请录入单
		TransferPageUtil.showPage(getView(), "hdm_parttimeapplybill", id, caption, null);
	}

	/**
	 * 设置过滤
	 *
	 * @param setFilterEvent
	 */
	@Override
	public void setFilter(final SetFilterEvent setFilterEvent) {

		super.setFilter(setFilterEvent);

		// The filter is added after the parent's filters, so rows whose mid is anything other than
		// 0 never appear.
		QFilter batchParttimeFilter = new QFilter("mid", "=", 0L);
		setFilterEvent.getQFilters().add(batchParttimeFilter);

		// 设置排序方式
		setFilterEvent.setOrderBy("b_effectivedate DESC,billstatus ASC");
	}

	@Override
	public void beforeBindData(EventObject event) {
		// The retry button is made visible before each bind. afterDoOperation refreshes the list
		// once that button's operation finishes.
		this.getView().setVisible(true, new String[] { "donothing_retry" });
	}

    /**
     * 部分默认由后台操作的按钮, 操作后需进行界面刷新, 结束loading.
     *
     * @param args
     */
	@Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		if (HRStringUtils.equals("terminate", formOperate.getOperateKey()) || HRStringUtils.equals("donothing_retry", formOperate.getOperateKey())) {
			this.getView().invokeOperation("refresh");
		}
	}


	@Override
	public void beforeCreateListColumns(final BeforeCreateListColumnsArgs args) {
		super.beforeCreateListColumns(args);
		final List<String> fixedColumnList = initDefaultFixedColumnList();
		// Every key returned by initDefaultFixedColumnList must exist as a list column, because
		// the column lookup result is used directly.
		fixedColumnList.forEach(column -> args.getListColumn(column).setFixed(true));
	}

	@Override
	public void packageData(PackageDataEvent event) {
		super.packageData(event);
		AbstractColumnDesc columnDesc = (AbstractColumnDesc) event.getSource();
		if (HRStringUtils.equals(columnDesc.getFieldKey(), "bb_em_tid.headsculpture")) {
			String photo = event.getRowData().getString("bb_em_tid.headsculpture");
			// Besides an empty value, the literal text "null" is also replaced by the default
			// avatar path.
			if (HRStringUtils.isEmpty(photo) || "null".equals(photo)) {
				photo = "/images/pc/emotion/default_person_82_82.png";
			}
			event.setFormatValue(photo);
		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		String callBackId = messageBoxClosedEvent.getCallBackId();
		// The callback id serves as the operation key and as an option variable set to "true". For
		// example, confirming "submit" with Yes invokes submit with submit=true. Answering No, or
		// any other callback id, does nothing beyond the parent handling.
		if (isValidOp(callBackId) && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
			OperateOption operateOption = OperateOption.create();
			operateOption.setVariableValue(callBackId, "true");
			operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
			this.getView().invokeOperation(callBackId, operateOption);
		}
	}

	private String getParttimePersonName(Object billId) {
		// Reads only the person's name from the bill. An empty name becomes the localized
		// "unknown" text.
		DynamicObject bill = ParttimeApplyRepository.getInstance().queryOne("bb_em_tid.name", billId);
		String localePersonName = bill.getString("bb_em_tid.name");
		if (HRStringUtils.isEmpty(localePersonName)) {
			return ResManager.loadKDString("未知", "ParttimeApplyBillList_2", "hr-hdm-formplugin");
		}
		return localePersonName;
	}

	/**
	 * 是否可操作
	 * 
	 * @param callBackId 回调id：save、submit、submiteffect
	 * @return 结果
	 */
	private boolean isValidOp(String callBackId) {
		return HRStringUtils.equals("save", callBackId) || HRStringUtils.equals("submit", callBackId)
				|| HRStringUtils.equals("submiteffect", callBackId);
	}

	/**
	 * 默认固定列字段 头像、人员姓名
	 * 
	 * @return list
	 */
	protected List<String> initDefaultFixedColumnList() {
		final List<String> fixedColumnList = new ArrayList<>();
		fixedColumnList.add("bb_em_tid.headsculpture");
		fixedColumnList.add("bb_em_tid.name");
		return fixedColumnList;
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		String operateKey = operate.getOperateKey();
		//单据撤销限制100条以内
		if (HRStringUtils.equals(operateKey, "unsubmit")) {
			Object[] primaryKeyValues = getSelectedRows().getPrimaryKeyValues();
			// For example, 101 selected rows cancels the operation with an error notification,
			// while 100 passes. The return also skips the terminate helper.
			if(primaryKeyValues.length > 100){
				args.setCancel(true);
				this.getView().showErrorNotification(
						ResManager.loadKDString("单据撤销最多可选100条。", "ParttimeApplyBillList_3", "hr-hdm-formplugin"));
				return;
			}
		}
		// Runs for every operation that was not cancelled above, not only terminate.
		ParttimeApplyBillHelper.beforeDoTerminate(args, this);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		// The parent handling runs first; then the helper handles the close of the terminate
		// confirmation.
		ParttimeApplyBillHelper.terminateConfirmedClosedCallBack(closedCallBackEvent, this);
	}

}
