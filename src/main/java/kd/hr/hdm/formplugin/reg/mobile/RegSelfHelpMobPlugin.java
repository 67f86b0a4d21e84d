/*
 * Drives the mobile self-service application form for confirming an employee after probation. It
 * fills defaults on a new bill, then lays out the tutor card, the result image and the key-event
 * area after data is bound, and it reacts to clicks, operations and closed child forms. The
 * platform calls the events in a fixed order: preOpenForm stores the app id used for permission
 * checks, afterCreateNewData seeds the fields and the bill number, and afterBindData calls
 * setDefaultControl, setImageRemark, setTutor and setProbationKeyEventLabel in turn. The key-event
 * area is rebuilt after binding, after modify and when the add form closes, and it always counts
 * what getProbationKeyEvent returns. The work summary is edited in a floating child form, and its
 * returned text is written back to the worksum field.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.reg.service.helper.RegDetailInfoHelper;
import kd.hr.hdm.business.application.reg.service.helper.validator.RegApplyValidatorHelper;
import kd.hr.hdm.business.domain.reg.repository.RegBaseBillRepository;
import kd.hr.hdm.business.domain.reg.repository.RegKeyEventRepository;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.hr.hdm.business.domain.reg.service.bill.IRegBillService;
import kd.hr.hdm.business.domain.utils.PermissionValidateUtil;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.hr.hdm.formplugin.reg.common.ProbationKeyEventService;
import kd.hr.hpfs.business.domain.utils.RepositoryUtils;
import kd.sdk.hr.hdm.common.enums.parttime.ValidateRangeEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegBillStatusEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegBillTypeEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegCategoryEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegCommentEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegTypeEnum;
import kd.sdk.hr.hpfs.utils.PerChgBillTplLoadUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 自助转正申请移动端表单插件
 */
public final class RegSelfHelpMobPlugin extends AbstractMobBillPlugIn {

    /**
     * 转正结果图片
     */
    private static final String IMAGE_KEY = "agreeregimage";
    /**
     * This is the fallback app id for permission checks when neither the show parameter's app id
     * nor the hraiaShowAppId custom parameter supplies one. preOpenForm and
     * setProbationKeyEventLabel both apply it.
     */
    private static final String HSSC_APP_ID = "hssc";
    /**
     * Custom parameter key under which preOpenForm stores the resolved app id before the form
     * opens.
     */
    private static final String CHECK_RIGHT_APP_ID = "checkRightAppId";

    /**
     * Expand and collapse toggles for the tutor detail block EMPTUTORINFO. click and
     * setDefaultControl keep exactly one of the two visible at a time.
     */
    public final static String TUTORDOWN = "tutordown";
    public final static String TUTORUP = "tutorup";
    public final static String EMPTUTORINFO = "emptutorinfo";

    /**
     * In edit state the count panel and the add panel are shown alternately, depending on whether
     * any key events exist. In view state the view-list panel replaces the whole key-event panel.
     */
    public final static String KEYEVENT_COUNT_PANEL = "keyeventcountpanel";
    public final static String KEYEVENT_PANEL = "keyeventpanel";
    public final static String KEYEVENT_ADD_PANEL = "addpanel";
    public final static String KEYEVENT_ADD_FLEX = "keyeventaddflex";
    public final static String KEYEVENT_COUNT = "keyeventcount";
    public final static String VIEW_KEYEVENTLIST = "viewkeyeventlistpanel";

    /**
     * Callback id passed when the key-event add form opens. closedCallBack matches it to redraw
     * the key-event area after that form closes.
     */
    private final static String REG_EVENT_ADD_CLOSE_BACK_ID = "reg_event_add_close_back_id";

    private static final Log LOGGER = LogFactory.getLog(RegSelfHelpMobPlugin.class);

    /**
     * Runs on every load, before afterBindData lays out the controls, so the card label status and
     * type are derived from the evaluation comment of the loaded entity.
     */
    @Override
    public void afterLoadData(EventObject e) {
        // 计算并设置card所有标签状态
        IRegBillService.getInstance().setLabStatusAndTypeByRegComment(this.getModel().getDataEntity());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Vector tutorDown = this.<Vector>getControl(TUTORDOWN);
        Vector tutorUp = this.<Vector>getControl(TUTORUP);
        Container keyEventAdd = this.<Container>getControl(KEYEVENT_ADD_FLEX);
        tutorDown.addClickListener(this);
        tutorUp.addClickListener(this);
        keyEventAdd.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        // Dispatches on the key of the clicked control. Only the three controls registered in
        // registerListener have cases, and any other key falls into the empty default.
        switch (control.getKey()) {
            // Expanding shows the tutor details and the collapse arrow and hides the expand arrow.
            // TUTORUP does the reverse, so one arrow is always on screen.
            case TUTORDOWN:
                this.getView().setVisible(Boolean.TRUE, EMPTUTORINFO, TUTORUP);
                this.getView().setVisible(Boolean.FALSE, TUTORDOWN);
                break;
            case TUTORUP:
                this.getView().setVisible(Boolean.FALSE, EMPTUTORINFO, TUTORUP);
                this.getView().setVisible(Boolean.TRUE, TUTORDOWN);
                break;
            // Opens the add form when the current user has no key events yet, and the event list
            // otherwise; see viewKeyEvent.
            case KEYEVENT_ADD_FLEX:
                viewKeyEvent();
                break;
            default:
                ;
        }
    }

    /**
     * 设置权限校验应用和标题
     *
     * @param e
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // The cast assumes this form is always opened with a mobile bill show parameter.
        MobileBillShowParameter parameter = (MobileBillShowParameter) e.getSource();
        String appId = parameter.getAppId();
        // Only a non-empty String in hraiaShowAppId overrides the parameter's own app id. For
        // example, app id "abc" with hraiaShowAppId "xyz" resolves to "xyz", and if both are empty
        // the result is HSSC_APP_ID.
        Object showAppId = parameter.getCustomParam("hraiaShowAppId");
        if (showAppId instanceof String && !HRStringUtils.isEmpty((String) showAppId)) {
            appId = (String) showAppId;
        }

        if (HRStringUtils.isEmpty(appId)) {
            appId = HSSC_APP_ID;
        }
        // Stored so later permission checks run against the same app. setProbationKeyEventLabel
        // repeats the same resolution itself from the show parameter.
        parameter.setCustomParam(CHECK_RIGHT_APP_ID, appId);
        parameter.setCaption(ResManager.loadKDString("转正申请", "RegSelfHelpMobPlugin_0", "hr-hdm-formplugin"));
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Defaults are written straight onto the data entity, so the fields start with these
        // values and the user does not type them.
        DynamicObject entity = this.getModel().getDataEntity();
        // 默认单据类型 员工自助
        entity.set("regbilltype", RegBillTypeEnum.EMP.getStatus());
        // 默认评价等级 合格
        entity.set("regcomment_id", RegCommentEnum.AGREE.getId());
        // 默认类型 正常
        entity.set("regcategory_id", RegCategoryEnum.NOMAL.getId());
        // The bill number comes from the code rule of hdm_regbasebill. It is computed after the
        // defaults above, so the entity already carries those values when the rule is evaluated.
        String entityId = "hdm_regbasebill";
        String newNum = CodeRuleServiceHelper.getNumber(entityId, entity, null);
        entity.set("billno", newNum);
        // 是否同步 未同步
        entity.set("syncstatus", "-2");
        String worksum = (String) this.getModel().getValue("worksum");
        PerChgBillTplLoadUtils.setBillSuperior(getModel().getDataEntity(), getView(), true);
        // A blank work summary hides the worksum_edit entry. closedCallBack uses the same rule and
        // shows it again once a non-empty summary comes back.
        if (StringUtils.isBlank(worksum)) {
            this.getView().setVisible(Boolean.FALSE, "worksum_edit");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The operation key picks the pre-check; keys not listed pass through without extra work.
        AbstractOperate operate = (AbstractOperate) args.getSource();
        switch (operate.getOperateKey()) {
            // Save and self-submit both run setRegInfoOfWaitRepeatSubmit first, so a bill waiting
            // for resubmission is corrected before it is stored.
            case "save_mobile":
            case "selfsubmit":
                setRegInfoOfWaitRepeatSubmit();
                break;
            case "unsubmit":
                // Unsubmit validates the bill re-read from storage by its id, not the form's
                // entity. Long.parseLong needs the id string to be numeric.
                String id = this.getModel().getDataEntity().getString("id");
                DynamicObject regBill = RegBaseBillRepository.getInstance().queryOne(Long.parseLong(id));
                DataValidate<DynamicObject> dataValidate = RegApplyValidatorHelper.validateUnsubmit(regBill);
                // Only VALIDATE_ERROR cancels the operation and shows the validator's message
                // text; any other range lets unsubmit continue.
                if (ValidateRangeEnum.VALIDATE_ERROR == dataValidate.getValidatorContext().getRange()) {
                    this.getView().showErrorNotification(dataValidate.getValidatorContext().map2String());
                    args.setCancel(true);
                    return;
                }
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // A Yes answer on the unsubmit confirm box runs unsubmit a second time. The afterconfirm
        // flag marks this as the run after confirmation, and the current app id is passed as
        // currbizappid.
        if (kd.bos.dataentity.utils.StringUtils.equals("unsubmit", messageBoxClosedEvent.getCallBackId())
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            //调用撤销操作 传入 afterconfirm参数，从2次拦截点处理
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("afterconfirm", "true");
            operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
            this.getView().invokeOperation("unsubmit", operateOption);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Clearing the changed flag means the form is closed with its model treated as unmodified.
        this.getModel().setDataChanged(false);
    }

    /**
     * Acts only on bills in WAITRESUBMIT status. It resets the evaluation to AGREE and copies
     * preactualdate into b_effectivedate, and leaves bills in other statuses untouched.
     */
    private void setRegInfoOfWaitRepeatSubmit() {
        DynamicObject regBillDynamicObject = this.getModel().getDataEntity();
        String billStatus = regBillDynamicObject.getString("billstatus");
        if (RegBillStatusEnum.WAITRESUBMIT.getCode().equals(billStatus)) {
            regBillDynamicObject.set("regcomment_id", RegCommentEnum.AGREE.getId());
            regBillDynamicObject.set("b_effectivedate", regBillDynamicObject.getDate("preactualdate"));
        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        final OperationResult result = afterDoOperationEventArgs.getOperationResult();
        // A null or failed result skips every follow-up below.
        if (result != null && result.isSuccess()) {
            switch (afterDoOperationEventArgs.getOperateKey()) {
                case "save_mobile":
                    // After a save, the key-event visibility is adjusted first. The form is then
                    // switched to view status and refreshed, so the saved bill is shown read-only.
                    setProbationKeyEventLabelBySaveOp();
                    BillShowParameter formShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
                    formShowParameter.setStatus(OperationStatus.VIEW); // 将单据状态设置为查看状态
                    this.getView().updateView();
                    this.getView().invokeOperation("refresh"); // 执行刷新操作
                    break;
                case "modify":
                    setProbationKeyEventLabel();
                    break;
                // Editing and viewing the work summary open the same child form; only the status
                // passed in differs.
                case "editworksum":
                    showWorkSum(OperationStatus.EDIT);
                    break;
                case "viewworksum":
                    showWorkSum(OperationStatus.VIEW);
                    // Copies the attachment data of the "attachment" control into the
                    // "attachmentpanelap" panel, but only when that panel exists on the form.
                    AttachmentPanel attachment = (AttachmentPanel) this.getView().getControl("attachment");
                    AttachmentPanel attachmentPanel = (AttachmentPanel) this.getView().getControl("attachmentpanelap");
                    if (attachmentPanel != null) {
                        attachmentPanel.bindData(attachment.getAttachmentData());
                    }
                    break;
                case "unsubmit":
                    // After a successful unsubmit the form returns to view status and reloads the
                    // bill.
                    this.getView().setStatus(OperationStatus.VIEW);
                    this.getView().invokeOperation("refresh");
                    break;
            }
        }
    }

    private void showWorkSum(final OperationStatus status) {
        // Opens hdm_regworksum_edit as a floating form and passes the current summary as
        // "message". The callback action id equals the form id, which is how closedCallBack
        // recognises the return.
        final MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId("hdm_regworksum_edit");
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        parameter.setCustomParam("message", this.getModel().getValue("worksum"));
        parameter.setCloseCallBack(new CloseCallBack(this, "hdm_regworksum_edit"));
        parameter.setStatus(status);
        parameter.setHasRight(true);
        this.getView().showForm(parameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        final String actionId = closedCallBackEvent.getActionId();
        // The return data is cast to String. A null return writes null into worksum and hides
        // worksum_edit.
        if (StringUtils.equals(actionId, "hdm_regworksum_edit")) {
            String workSum = (String) closedCallBackEvent.getReturnData();
            this.getModel().setValue("worksum", workSum);
            this.getView().setVisible(HRStringUtils.isNotEmpty(workSum), "worksum_edit");
        }
        // 转正事件添加界面，返回刷新
        if (HRStringUtils.equals(closedCallBackEvent.getActionId(), REG_EVENT_ADD_CLOSE_BACK_ID)) {
            setProbationKeyEventLabel();
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // Order matters here. The default controls set the bill type labels and collapse the tutor
        // card before the image, the tutor card and the key-event area are filled.
        setDefaultControl();
        setImageRemark();
        setTutor();
        setProbationKeyEventLabel();
    }

    /**
     * 设置导师
     */
    private void setTutor() {
        // The tutor is looked up in hrpi_emptutor by the bill's employee id. The whole panel is
        // hidden when no record exists, and only the first record is used when there are several.
        long employeeId = this.getModel().getDataEntity().getLong("bb_em_tid.id");
        DynamicObject[] tutorList = RepositoryUtils.queryDynamicObjects("hrpi_emptutor",
                null, new QFilter[]{new QFilter("employee", "=", employeeId)});
        if (tutorList == null || tutorList.length < 1) {
            this.getView().setVisible(Boolean.FALSE, "tutorpanelap");
        } else {
            Long tutorId = (Long) tutorList[0].get("tutor_id");
            Map<String, Object> cardFields = IPersonAboutService.getInstance().getCardFields(tutorId);
            // The tutor may have records but no card data, and then the panel is hidden as well.
            if (cardFields == null) {
                // 查询不到，不显示人员卡片
                this.getView().setVisible(Boolean.FALSE, "tutorpanelap");
                return;
            }

            final Image image = this.getView().getControl("vatar");
            // The stored head image path is turned into a full URL before it is set on the "vatar"
            // image control.
            String headSculpture = HRImageUrlUtil.getImageFullUrl((String) cardFields.get("headsculpture"));
            image.setUrl(headSculpture);

            Label tutorName = this.<Label>getControl("tutorname");
            tutorName.setText((String) cardFields.get("name"));

            Label tutorNumber = this.<Label>getControl("tutornumber");
            tutorNumber.setText((String) cardFields.get("empnumber"));

            Label tutorAdminOrg = this.<Label>getControl("tutoradminorg");
            tutorAdminOrg.setText((String) cardFields.get("adminorg"));

            Label tutorPosition = this.<Label>getControl("tutorposition");
            String position = (String) cardFields.get("position");
            tutorPosition.setText(position);

            Label split = this.<Label>getControl("tutorsplit");
            // A fixed dot separates the position from the neighbouring label on the card.
            split.setText("·");
        }
    }

    /**
     * 设置转正结果图片
     */
    private void setImageRemark() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // The result image URL is chosen from regstatus. An empty URL hides the image control, and
        // any other URL shows it.
        String trialPeriodResultImageUrl = RegDetailInfoHelper.getInstance().getTrialPeriodResultImageMob(dataEntity.getString("regstatus"));
        if (HRStringUtils.isEmpty(trialPeriodResultImageUrl)) {
            this.getView().setVisible(Boolean.FALSE, IMAGE_KEY);
        } else {
            this.getView().setVisible(Boolean.TRUE, IMAGE_KEY);
            final Image image = this.getView().getControl(IMAGE_KEY);
            image.setUrl(trialPeriodResultImageUrl);
        }
    }

    /**
     * 设置单据类型文本
     */
    private void setRegBillTypeLabel() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // For APPLY_HR bills the type label shows the type name and the title panel is hidden. For
        // all other types only the type label is hidden. The bill number label is filled in both
        // cases.
        if (RegTypeEnum.APPLY_HR.getCode().equals(dataEntity.getString("regbilltype"))) {
            Label regType = (Label) this.getView().getControl("regtype");
            regType.setText(RegTypeEnum.getName(dataEntity.getString("regbilltype")));
            this.getView().setVisible(Boolean.FALSE, "titlepanelflex");
        } else {
            this.getView().setVisible(Boolean.FALSE, "regtype");
        }
        Label regBillNo = this.<Label>getControl("regbillno");
        regBillNo.setText(this.getModel().getDataEntity().getString("billno"));
    }

    /**
     * 设置控件默认值
     */
    private void setDefaultControl() {
        this.setRegBillTypeLabel();
        DynamicObject regBill = this.getModel().getDataEntity();
        String regBillType = regBill.getString("regbilltype");
        // For an APPLY_HR bill with no work summary, the model gets the placeholder "-" and the
        // summary row worksumvector is hidden.
        if (RegTypeEnum.APPLY_HR.getCode().equals(regBillType) && StringUtils.isEmpty(regBill.getString("worksum"))) {
            this.getModel().setValue("worksum", "-");
            this.getView().setVisible(Boolean.FALSE, "worksumvector");
        }

        // The tutor card always starts collapsed after binding.
        this.getView().setVisible(Boolean.FALSE, EMPTUTORINFO, TUTORUP);
        this.getView().setVisible(Boolean.TRUE, TUTORDOWN);
    }

    private void setProbationKeyEventLabel() {
        String appId = this.getView() == null ? HSSC_APP_ID : this.getView().getFormShowParameter().getAppId();
        // The same app id resolution as in preOpenForm: a non-empty hraiaShowAppId wins, and an
        // empty result falls back to HSSC_APP_ID.
        Object showAppId = this.getView().getFormShowParameter().getCustomParam("hraiaShowAppId");
        if (showAppId instanceof String && !HRStringUtils.isEmpty((String) showAppId)) {
            appId = (String) showAppId;
        }
        if (HRStringUtils.isEmpty(appId)) {
            appId = HSSC_APP_ID;
        }
        LOGGER.info("RegSelfHelpMobPlugin.setProbationKeyEventLabel , appId:{}", appId);
        // Without this permission on hdm_regevent, both key-event panels are hidden and nothing
        // else in the area is drawn.
        final boolean isPermission = PermissionValidateUtil.checkPermission(appId, "hdm_regevent",
                "47150e89000000ac");
        if (!isPermission) {
            this.getView().setVisible(false, KEYEVENT_PANEL, VIEW_KEYEVENTLIST);
            return;
        }
        MobileBillShowParameter billShowParameter = (MobileBillShowParameter) this.getView().getFormShowParameter();
        BillOperationStatus status = billShowParameter.getBillStatus();
        // In view state the embedded event list replaces the panel. Otherwise the panel shows a
        // count or an add prompt: three events show the count label "3" with the count panel and
        // add flex, and zero events show the add panel and add flex with the count panel hidden.
        if (BillOperationStatus.VIEW.equals(status)) {
            this.getView().setVisible(false, KEYEVENT_PANEL);
            this.getView().setVisible(true, VIEW_KEYEVENTLIST);
            viewKeyEventList();
        } else {
            this.getView().setVisible(false, VIEW_KEYEVENTLIST);
            this.getView().setVisible(true, KEYEVENT_PANEL);
            DynamicObject[] dys = getProbationKeyEvent();
            if (dys != null && dys.length > 0) {
                this.getView().setVisible(true, KEYEVENT_COUNT_PANEL, KEYEVENT_ADD_FLEX);
                this.getView().setVisible(false, KEYEVENT_ADD_PANEL);
                Label label = this.<Label>getControl(KEYEVENT_COUNT);
                label.setText(String.valueOf(dys.length));
            } else {
                this.getView().setVisible(true, KEYEVENT_ADD_PANEL, KEYEVENT_ADD_FLEX);
                this.getView().setVisible(false, KEYEVENT_COUNT_PANEL);
            }
        }
    }

    private void setProbationKeyEventLabelBySaveOp() {
        // After a save only the add prompt is hidden, and the add entry as well when no events
        // exist. The count label is not updated here.
        this.getView().setVisible(false, KEYEVENT_ADD_PANEL);
        final DynamicObject[] dys = getProbationKeyEvent();
        if (dys == null || dys.length < 1) {
            this.getView().setVisible(false, KEYEVENT_ADD_FLEX);
        }
    }

    /**
     * 转正事件明细
     */
    private void viewKeyEvent() {
        final DynamicObject[] dys = getProbationKeyEvent();
        // When no events exist, the assignment id is put into this form's custom parameters and
        // the add form opens with REG_EVENT_ADD_CLOSE_BACK_ID, so closing it redraws the area.
        // Otherwise the list form opens.
        if (HRArrayUtils.isEmpty(dys)) {
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            customParams.put("assignment_id", this.getModel().getDataEntity().getLong("bb_a_tid.id"));
            Map<String, Object> paramMap = ProbationKeyEventService.getInstance()
                    .buildParamMap(this.getView(), getModel().getDataEntity());
            ProbationKeyEventService.getInstance().openKeyEventByMob(this, this.getView(), paramMap,
                    REG_EVENT_ADD_CLOSE_BACK_ID);
        } else {
            keyEventList();
        }
    }

    /**
     * 展示转正事件列表
     */
    private void keyEventList() {
        ProbationKeyEventService.getInstance()
                .showFormKeyEventListByMob(this.getView(), getModel().getDataEntity());
    }

    /**
     * 获取自助申请的转正事件
     */
    private DynamicObject[] getProbationKeyEvent() {
        // The assignment is resolved from the employee's hrpi_employee record. A missing employee
        // gives an empty array rather than null, so the callers' length checks stay valid.
        long employeeId = this.getModel().getDataEntity().getLong("bb_em_tid.id");
        DynamicObject dy = new HRBaseServiceHelper("hrpi_employee").queryOriginalOne("assignment",
                new QFilter[]{new QFilter("id", "=", Long.valueOf(employeeId))});
        if (dy == null) {
            return new DynamicObject[0];
        }
        Long assignmentId = dy.getLong("assignment");
        QFilter qFilter = new QFilter("assignment", "=", assignmentId);
        // 只取当前用户创建的转正事件
        QFilter userFilter = new QFilter("creator", "=", RequestContext.get().getCurrUserId());
        qFilter.and(new QFilter("importsource", "=", "2"));
        return RegKeyEventRepository.getInstance().query("id", new QFilter[]{qFilter, userFilter}, null);
    }

    private void viewKeyEventList() {
        // Passes the employee id and embeds hdm_regevent_selflist_m inside the
        // viewkeyeventlistpanel container, which is the same key as VIEW_KEYEVENTLIST.
        final Map<String, Object> customs = new HashMap<>(16);
        long employeeId = this.getModel().getDataEntity().getLong("bb_em_tid.id");
        customs.put("employee", employeeId);
        TransferPageUtil.showPageInContainer(this.getView(), "hdm_regevent_selflist_m", "viewkeyeventlistpanel", customs);
    }
}
