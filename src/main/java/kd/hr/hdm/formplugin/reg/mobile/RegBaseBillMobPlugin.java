/*
 * Drives the mobile self-service regularization bill. On a new bill, it finds the employee of the
 * current user, lets IRegInitService fill the bill from that employee, and records the employee id
 * in the form's custom params. On binding, it sets the status and title texts and replaces the
 * status label's metadata with colours chosen by status code. It also swaps between the attachment
 * panel and its placeholder, and switches the show parameter to view mode for a wait-resubmit bill
 * opened in audit view. After a successful operation, the operation key picks the follow-up: a
 * save message, the submitted page plus refresh, attachment re-check, or navigation to the portal
 * home.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hdm.business.application.reg.service.helper.RegPeronalBillHelper;
import kd.hr.hdm.business.domain.reg.service.bill.IRegInitService;
import kd.hr.hdm.common.reg.util.RegDirectUtil;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.sdk.hr.hdm.common.enums.reg.RegBillStatusEnum;

import org.apache.commons.lang.StringUtils;

/**
 * hr转正申请视图
 *
 */
public final class RegBaseBillMobPlugin extends AbstractMobBillPlugIn implements UploadListener {


	private static final String KEY_EFFECTDATE = "b_effectivedate";
	/**
	 * Property name whose change explicitly marks the model as changed in propertyChanged.
	 */
	private static final String KEY_WORKSUM = "worksum";//工作总结


	public static final String FLEXPANELAPWORK = "flexpanelapwork";

	/**
	 * 初始化数据模型
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// Initialisation fills the data entity in place, so bb_em_tid is set before it is read for
		// the custom param below.
		DynamicObject newData = this.getModel().getDataEntity(true);
		Long employee = RegPeronalBillHelper.getInstance().queryEmployeeByCurrentUser();
		IRegInitService.getInstance().initDynamicObjectByEmployee(newData, employee);
		newData.set("ismobile", Boolean.TRUE);
		// The employee id is stored under the custom param key employee, taken from bb_em_tid.id
		// after initialisation has filled it.
		this.getView().getFormShowParameter().getCustomParams().put("employee",
				newData.getLong("bb_em_tid.id"));
	}

	/**
	 * Registers this plugin as click listener on eight controls. Each control is used without a
	 * null check, so every key must exist in the layout. click itself only delegates to the base
	 * class.
	 */
	public void registerListener(EventObject e) {
		super.registerListener(e);
		Label lblDown = this.getControl("lbl_down");
		Vector vectorapDown = this.getControl("vectorap_down");
		Label lblUp = this.getControl("lbl_up");
		Vector vectorapUp = this.getControl("vectorap_up");
		Container panelDown = this.getControl("paneldown");
		Container panelUp = this.getControl("panelup");
		Container workSumPanel =  this.getControl("worksumpanel");
		Container worksumpanelap =  this.getControl("worksumpanelap");
		lblDown.addClickListener(this);
		vectorapDown.addClickListener(this);
		lblUp.addClickListener(this);
		vectorapUp.addClickListener(this);
		panelDown.addClickListener(this);
		panelUp.addClickListener(this);
		workSumPanel.addClickListener(this);
		worksumpanelap.addClickListener(this);

	}

	/**
	 * Runs when a stored bill is loaded and builds the probation text as probation value plus unit
	 * name, e.g. 3 plus the unit's display name.
	 */
	public void afterLoadData(EventObject e) {
		Object probation = this.getModel().getValue("probation");
		String periodUnit = (String) this.getModel().getValue("probationunit");
		String periodUnitName = RegDirectUtil.getProbationUnit(periodUnit);
		this.getModel().setValue("probationtext", probation + periodUnitName);

	}
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		Label statusLab = this.getControl("status");
		String billStatus = (String) this.getModel().getValue("billstatus");
		// Text from the status enum. afterBindData later replaces this label's metadata with the
		// same name plus colours.
		statusLab.setText(RegBillStatusEnum.getName(billStatus));

		Label title = this.getControl("title");
		// The employee object is dereferenced without a check, so a bill without bb_em_tid cannot
		// be bound. Its name fills the %s placeholder of the title resource.
		DynamicObject employee = (DynamicObject) this.getModel().getValue("bb_em_tid");

		title.setText(ResManager.loadKDString("%s\u7684\u8f6c\u6b63\u7533\u8bf7\u5355", "RegBaseBillMobPlugin_1", "hr-hdm-formplugin", employee.getString("name")));

	}


	@Override
	public void afterBindData(EventObject e) {
		// The billstatus field is hidden and its code is shown through the styled status label
		// instead. Attachment visibility is settled before the attachment data is copied into the
		// display panel.
		super.afterBindData(e);
		String billStatus = (String)this.getModel().getValue("billstatus");
		this.getView().setVisible(Boolean.valueOf(false), new String[]{"billstatus"});
		this.setAttachmentPanel();
		this.buildViewAttachment();

		this.setBillStatusLabelWithColorful(billStatus);

		//待修改重新提交状态处理的申请单
		setControlOfWaitRepeatSubmit();
	}

	/**
	 * 待修改重新提交状态处理的申请单
	 */
	private void setControlOfWaitRepeatSubmit(){
		String billStatus = (String)this.getModel().getValue("billstatus");
		// Only bills in the wait-resubmit state go on to the view-mode check.
		if(!StringUtils.equals(billStatus, RegBillStatusEnum.WAITRESUBMIT.getCode())){
			return;
		}
		//待修改重新提交状态：在消息中心查看不可编辑的处理
		changeMetaBillStatusFromMessageCenter();

	}


	/**
	 * 待修改重新提交状态：在消息中心查看不可编辑
	 */
	private void changeMetaBillStatusFromMessageCenter(){

		//是否在消息中心查看
		boolean isAuditView = TransferCommonUtil.isAuditView(this.getView());
		// The bill status is switched only in audit view, in wait-resubmit state, and for form
		// hdm_regselfhelpbill_mob. The show parameter is then set to VIEW.
		if(isAuditView){
			String billStatus = this.getModel().getDataEntity().getString("billstatus");
			String formId = this.getView().getFormShowParameter().getFormId();
			if(RegBillStatusEnum.WAITRESUBMIT.getCode().equals(billStatus)
				&& "hdm_regselfhelpbill_mob".equals(formId)){
				MobileBillShowParameter formShowParameter = (MobileBillShowParameter) this.getView().getFormShowParameter();
				formShowParameter.setBillStatus(BillOperationStatus.VIEW);
			}

		}

	}

	/**
	 * 设置单据状态label文字/颜色
	 */
	private void setBillStatusLabelWithColorful(String labelValue){
		// A fresh label definition with key status is built and pushed through
		// updateControlMetadata, replacing the layout's label on the client.
		LabelAp statusLabel = new LabelAp();
		statusLabel.setKey("status");
		statusLabel.setName(new LocaleString(RegBillStatusEnum.getName(labelValue)));
		Style style = new Style();
		Border border = new Border();
		// An unmatched code keeps the empty colour, giving the border value 1px_solid_ with no
		// colour. A null status code would make the string switch throw.
		String borderColor = "";
		style.setBorder(border);
		// Codes A and F get grey, G and D blue, B and C green, and E red. Each case sets the text,
		// background and border colours together.
		switch (labelValue) {
			case "A":
			case "F":
				statusLabel.setForeColor("#666666");
				statusLabel.setBackColor("#F5F5F5");
				borderColor = "#CCCCCC";
				break;
			case "G":
				statusLabel.setForeColor("#276FF5");
				statusLabel.setBackColor("#F2F9FF");
				borderColor = "#85B8FF";
				break;
			case "B":
				statusLabel.setForeColor("#1BA854");
				statusLabel.setBackColor("#F2FFF5");
				borderColor = "#6DD18E";
				break;
			case "D":
				statusLabel.setForeColor("#276FF5");
				statusLabel.setBackColor("#F2F9FF");
				borderColor = "#85B8FF";
				break;
			case "C":
				statusLabel.setForeColor("#1BA854");
				statusLabel.setBackColor("#F2FFF5");
				borderColor = "#6DD18E";
				break;
			case "E":
				statusLabel.setForeColor("#FB2323");
				statusLabel.setBackColor("#FFF2F4");
				borderColor = "#FF8088";
				break;
			default:
		}
		// Example: code E gives 1px_solid_#FF8088, applied to all four sides.
		String borderType = "1px_solid_" + borderColor;
		border.setTop(borderType);
		border.setBottom(borderType);
		border.setLeft(borderType);
		border.setRight(borderType);
		style.setBorder(border);
		Padding padding = new Padding();
		padding.setTop("2px");
		padding.setBottom("2px");
		padding.setLeft("14px");
		padding.setRight("14px");
		style.setPadding(padding);
		statusLabel.setRadius("2px");
		statusLabel.setStyle(style);
		this.getView().updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());

	}

	private void buildViewAttachment() {
		// Copies the data of the editable attachment control into the read-only display panel. The
		// display panel is optional, but attachment must exist.
		final AttachmentPanel attachment = (AttachmentPanel) this.getView().getControl("attachment");
		AttachmentPanel attachmentPanel = (AttachmentPanel) this.getView().getControl("attachmentpanelap");
		if (attachmentPanel != null) {
			attachmentPanel.bindData(attachment.getAttachmentData());
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		// Only a change to worksum forces the model's changed flag on. Other fields rely on the
		// base behaviour.
		switch (e.getProperty().getName()) {
			case KEY_WORKSUM:
				this.getView().getModel().setDataChanged(true);
				break;
			default:
				break;
		}
	}


	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		super.afterDoOperation(e);
		OperationResult operationResult = e.getOperationResult();
		// Failed operations, or operations without a result, get no follow-up.
		if (Objects.isNull(operationResult) || !operationResult.isSuccess()) {
			return;
		}
		String key = e.getOperateKey();
		switch (key) {
			case "save_mobile":
				// The platform's own message is suppressed and replaced by a mobile
				// image-with-text message.
				operationResult.setShowMessage(false);
				this.getView().showMessage(ResManager.loadKDString("\u4fdd\u5b58\u6210\u529f",
						"RegBaseBillMobPlugin_0",
						"hr-hdm-formplugin"), "", MessageTypes.ImageWithText_m);
				// Save can change the status, so the label text and the attachment panels are
				// refreshed from the saved model.
				Label statusLab = this.getControl("status");
				String billStatus = (String) this.getModel().getValue("billstatus");
				statusLab.setText(RegBillStatusEnum.getName(billStatus));
				this.setAttachmentPanel();
				this.buildViewAttachment();
				break;
			case "selfsubmit":
				//提交成功进入提交成功页面
				this.showSubmitSuccess();
				this.getView().invokeOperation("refresh");
				break;
			case "modify":
				this.setAttachmentPanel();
				break;
			case "delete":
				// After deletion the bill no longer exists, so the portal home form opens
				// floating.
				MobileFormShowParameter showParameter = new MobileFormShowParameter();
				showParameter.setFormId("hrobs_mob_portalhome");
				showParameter.getOpenStyle().setShowType(ShowType.Floating);
				this.getView().showForm(showParameter);
				break;
			default:
				break;
		}
	}

	/**
	 * 提交成功进入提交成功界面
	 */
	private void showSubmitSuccess(){
		RegBaseBillMobUtils regBaseBillMobUtils = RegBaseBillMobUtils.getInstance();
		// No parameter map is passed, so the page receives a null message param.
		regBaseBillMobUtils.showPage("hdm_self_submited",this,null);
	}

	/**
	 * 设置添加附件控件
	 */
	private void setAttachmentPanel() {


		AttachmentPanel attachment = (AttachmentPanel) this.getView().getControl("attachment");
		// Attachments present: the display panel is shown and the placeholder hidden. Otherwise
		// the reverse happens and the placeholder is filled.
		if (attachment != null && attachment.getAttachmentData() != null
				&& attachment.getAttachmentData().size() > 0) {
			this.getView().setVisible(Boolean.valueOf(false), new String[]{"defaultattachment"});
			this.getView().setVisible(Boolean.valueOf(true), new String[]{"attachmentpanelap"});
			return;
		}
		this.getView().setVisible(Boolean.valueOf(true), new String[]{"defaultattachment"});
		this.getView().setVisible(Boolean.valueOf(false), new String[]{"attachmentpanelap"});
		this.setAttachmentDefaultImage();
	}


	/**
	 * 设置附件默认图片
	 */
	private void setAttachmentDefaultImage() {
		Image image = this.getView().getControl("attachmentdefaultimage");
		// Without the image control, the placeholder text is left unset too.
		if (image == null) {
			return;
		}
		image.setUrl("/images/mobile/emotion/hr_wsjcard_112_64.png");
		Label defaultData = this.getControl("noattachment");
		defaultData.setText(ResManager.loadKDString("\u6682\u65e0\u9644\u4ef6", "RegBaseBillMobPlugin_2", "hr-hdm-formplugin"));
	}

}
