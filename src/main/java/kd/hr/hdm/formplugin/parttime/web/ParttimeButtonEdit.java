/*
 * Sets the toolbar of the part-time application bill by bill status. After every bind, and after
 * most operations, every button in BUTTON_LIST_ALL is hidden and then the list for the current
 * billstatus is shown. For statuses A and G the form's view or edit mode picks the list; for
 * status C the parttimestatus field and the workflow flag do. bar_close is not in BUTTON_LIST_ALL,
 * so this class never hides it.
 */
package kd.hr.hdm.formplugin.parttime.web;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

/**
 * description: 兼职申请单按钮控制
 */
public final class ParttimeButtonEdit extends HRCoreBaseBillEdit {

	private static final List<String> BUTTON_LIST_TEMPORARYSTORAGE_EDIT = Arrays.asList("bar_save","bar_submit","bar_submiteffect","bar_close");
	private static final List<String> BUTTON_LIST_TEMPORARYSTORAGE_VIEW = Arrays.asList("bar_modify","bar_submit","bar_submiteffect","bar_close");

	private static final List<String> BUTTON_LIST_TORESUBMIT_VIEW = Arrays.asList("bar_modify","bar_submit","bar_discard","bar_viewflowchart","bar_close");
	private static final List<String> BUTTON_LIST_TORESUBMIT_EDIT = Arrays.asList("bar_save", "bar_submit","bar_close");

	private static final List<String> BUTTON_LIST_SUBMIT = Arrays.asList("bar_unsubmit","bar_discard","bar_viewflowchart","bar_close");
	private static final List<String> BUTTON_LIST_TOBE_EFFECT = Arrays.asList("bar_discard","bar_viewflowchart","bar_close");
	private static final List<String> BUTTON_LIST_FINNISH = Arrays.asList("bar_viewflowchart","bar_close");
	private static final List<String> BUTTON_LIST_DEFAULT = Collections.singletonList("bar_close");
	/**
	 * The reset set that is hidden before each refresh. Every show list below is drawn from these
	 * keys plus bar_close.
	 */
	private static final List<String> BUTTON_LIST_ALL = Arrays.asList("bar_save","bar_modify","bar_submit","bar_submiteffect","bar_viewflowchart","bar_unsubmit","bar_discard");

	@Override
	public void afterBindData(EventObject event) {
		super.afterBindData(event);
		setButtonVisible();
	}

	/** 操作后按单据状态刷新按钮可见性 **/
	@Override
	public void afterDoOperation(final AfterDoOperationEventArgs event) {
		super.afterDoOperation(event);

		final String operateKey = event.getOperateKey();
		final OperationResult operationResult = event.getOperationResult();
		// For close and view-flowchart, a failed result returns early and leaves the buttons as
		// they were. Every other operation refreshes the buttons whether or not it succeeded.
		if (HRStringUtils.equals("close", operateKey) || HRStringUtils.equals("viewflowchart", operateKey)) {

			// 关闭、查看流程图操作失败时不刷新按钮
			if (!operationResult.isSuccess()) {
				return;
			}
		}

		setButtonVisible();

		// 兼职生效时
		if (StringUtils.equals(operateKey, "submiteffect")) {
			// This must run after setButtonVisible, which would otherwise show the flowchart
			// button again. After submiteffect, the flowchart button and rightmainpanel are hidden
			// whatever the status lists showed.
			getView().setVisible(Boolean.FALSE, "bar_viewflowchart", "rightmainpanel");
		}
	}

	private void setButtonVisible(){
		setAllButtonInvisible(BUTTON_LIST_ALL);
		partTimeBillStatusHandle();
	}

	private void partTimeBillStatusHandle(){
		String billStatus = (String) getModel().getValue("billstatus");
		// isexistsworkflow is read for every status but used only in case "C".
		Boolean isExistWorkFlow = (Boolean) getModel().getValue("isexistsworkflow");

		switch (billStatus){
			case "A":// 暂存
				setTemporaryStorageButtonVisibility();
				break;
			case "G":// 待重新提交
				setReSubmitButtonVisibility();
				break;
			case "C":// 已审核
				setAuditedButtonVisibility();
			    // 审批流
			    getView().setVisible(isExistWorkFlow,"bar_viewflowchart");
				break;
			// B and D share the submitted list, E and F share the finished list, and any other
			// status shows only the close button.
			case "B":
			case "D":
				setAllButtonVisible(BUTTON_LIST_SUBMIT);
				break;
            case "E":
			case "F":
				setAllButtonVisible(BUTTON_LIST_FINNISH);
				break;
			default:// 其他
				setAllButtonVisible(BUTTON_LIST_DEFAULT);
		}
	}

	private void setTemporaryStorageButtonVisibility(){
		OperationStatus formStatus = this.getView().getFormShowParameter().getStatus();
		// View mode offers modify in place of save; every other mode offers save.
		if(OperationStatus.VIEW == formStatus){
			setAllButtonVisible(BUTTON_LIST_TEMPORARYSTORAGE_VIEW);
		}else{
			setAllButtonVisible(BUTTON_LIST_TEMPORARYSTORAGE_EDIT);
		}
	}

	private void setAuditedButtonVisibility(){
		String partTimeStatus = (String) getModel().getValue("parttimestatus");
		// A parttimestatus of "0" shows discard and flowchart. Any other value, including null,
		// shows the finished list.
		if(StringUtils.equals(partTimeStatus, "0")){
			setAllButtonVisible(BUTTON_LIST_TOBE_EFFECT);
		}else{
			setAllButtonVisible(BUTTON_LIST_FINNISH);
		}
	}

	/**
	 * 再次提交的按钮控制，分为编辑与查看状态，均需重新提交或关闭
	 */
	private void setReSubmitButtonVisibility(){
		OperationStatus formStatus = this.getView().getFormShowParameter().getStatus();
		if(OperationStatus.VIEW == formStatus){
			setAllButtonVisible(BUTTON_LIST_TORESUBMIT_VIEW);
			((IBillView)this.getView()).setBillStatus(BillOperationStatus.VIEW);
		}else{
			setAllButtonVisible(BUTTON_LIST_TORESUBMIT_EDIT);
		}

	}

	private void setAllButtonInvisible(List<String> buttonList){
		buttonList.stream().forEach(button-> this.getView().setVisible(Boolean.FALSE,button));
	}

	private void setAllButtonVisible(List<String> buttonList){
		buttonList.stream().forEach(button-> this.getView().setVisible(Boolean.TRUE,button));
	}


}
