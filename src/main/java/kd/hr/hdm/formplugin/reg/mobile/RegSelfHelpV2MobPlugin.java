/*
 * Drives the mobile self-service form for a regularization application bill. It fills defaults on
 * a new bill, and after binding it lays out the bill-type label, result image, tutor list and
 * key-event panels. It also reacts to save, modify, unsubmit and work-summary operations.
 * Key-event display first passes a permission check against an app id taken from the show
 * parameter, then depends on the bill status: view mode embeds a self list, while other modes show
 * either an event count or an add panel. The work summary is edited in a floating child form whose
 * returned text comes back through closedCallBack, and the key-event add form returns through its
 * own callback id, which re-runs the panel layout.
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
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.reg.service.helper.RegDetailInfoHelper;
import kd.hr.hdm.business.application.reg.service.helper.validator.RegApplyValidatorHelper;
import kd.hr.hdm.business.domain.reg.repository.RegBaseBillRepository;
import kd.hr.hdm.business.domain.reg.repository.RegKeyEventRepository;
import kd.hr.hdm.business.domain.reg.service.bill.IRegBillService;
import kd.hr.hdm.business.domain.utils.PermissionValidateUtil;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.hr.hdm.formplugin.reg.common.ProbationKeyEventService;
import kd.hr.hdm.formplugin.reg.web.applybill.RegularBaseUtils;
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
 * 转正申请单 主界面
 *
 */
public final class RegSelfHelpV2MobPlugin extends AbstractMobBillPlugIn {

    /**
     * Key of the image control for the trial-period result; setImageRemark shows it only when a
     * non-empty URL is found for the bill's regstatus.
     */
    private static final String IMAGE_KEY = "agreeregimage";

    /**
     * Fallback app id, used by preOpenForm and setProbationKeyEventLabel when neither the custom
     * override nor the show parameter's own app id is non-empty.
     */
    private static final String HSSC_APP_ID = "hssc";
    /**
     * Custom-parameter key under which preOpenForm stores the app id it resolved.
     */
    private static final String CHECK_RIGHT_APP_ID = "checkRightAppId";
    /**
     * Keys of the key-event area. In editable modes setProbationKeyEventLabel shows either the
     * count panel or the add panel, never both; in VIEW mode it shows only the view list
     * container.
     */
    public static final String KEYEVENT_COUNT_PANEL = "keyeventcountpanel";
    public static final String KEYEVENT_PANEL = "keyeventpanel";
    public static final String KEYEVENT_ADD_PANEL = "addpanel";
    public static final String KEYEVENT_ADD_FLEX = "keyeventaddflex";
    public static final String KEYEVENT_COUNT = "keyeventcount";
    public static final String VIEW_KEYEVENTLIST = "viewkeyeventlistpanel";
    /**
     * Close-callback id passed when opening the key-event add form; closedCallBack matches it to
     * redraw the key-event panels.
     */
    private static final String REG_EVENT_ADD_CLOSE_BACK_ID = "reg_event_add_close_back_id";
    private static final Log LOGGER = LogFactory.getLog(RegSelfHelpV2MobPlugin.class);

    /**
     * Unlike the other overrides, this does not call super; it hands the loaded data entity to the
     * bill service.
     */
    public void afterLoadData(EventObject e) {
        // 设置关联结论的状态和类型
        IRegBillService.getInstance().setLabStatusAndTypeByRegComment(getModel().getDataEntity());
    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers the add flex as a click source so that click can route it to viewKeyEvent; the
        // layout must contain this control or the call fails.
        Container keyEventAdd = this.getControl(KEYEVENT_ADD_FLEX);
        keyEventAdd.addClickListener(this);
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        // Only the key-event add flex is handled here; every other source goes through super
        // alone.
        if (KEYEVENT_ADD_FLEX.equals(control.getKey())) {
            viewKeyEvent();
        }
    }

    /**
     * Resolves the app id before the form opens. A non-empty String custom parameter
     * "hraiaShowAppId" wins, otherwise the parameter's app id is used, otherwise hssc. For
     * example, an empty app id with no override stores "hssc" under checkRightAppId.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        MobileBillShowParameter parameter = (MobileBillShowParameter) e.getSource();
        String appId = parameter.getAppId();
        Object showAppId = parameter.getCustomParam("hraiaShowAppId");
        if (showAppId instanceof String && !HRStringUtils.isEmpty((String) showAppId)) {
            appId = (String) showAppId;
        }
        if (HRStringUtils.isEmpty(appId)) {
            appId = HSSC_APP_ID;
        }
        parameter.setCustomParam(CHECK_RIGHT_APP_ID, appId);
        parameter.setCaption(
                ResManager.loadKDString("转正申请", "RegSelfHelpMobPlugin_0", "hr-hdm-formplugin"));

    }

    /**
     * New bills get the EMP bill type, the NOMAL category, a number, a sync status of "-2" and a
     * superior. The work-summary edit control starts hidden when worksum is blank.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        DynamicObject entity = getModel().getDataEntity();
        entity.set("regbilltype", RegBillTypeEnum.EMP.getStatus());
        entity.set("regcategory_id", RegCategoryEnum.NOMAL.getId());

        String entityId = "hdm_regbasebill";
        // The number comes from the code rule of hdm_regbasebill, evaluated against the current
        // entity, so mobile bills are numbered by the base bill's rule.
        String newNum = CodeRuleServiceHelper.getNumber(entityId, entity, null);
        entity.set("billno", newNum);
        entity.set("syncstatus", "-2");

        String worksum = (String) getModel().getValue("worksum");
        PerChgBillTplLoadUtils.setBillSuperior(getModel().getDataEntity(), this.getView(), true);
        if (StringUtils.isBlank(worksum)) {
            this.getView().setVisible(Boolean.FALSE, "worksum_edit");
        }
    }

    /**
     * Runs before an operation executes, so any field set here is already part of the data that
     * the operation saves or submits.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        switch (operate.getOperateKey()) {
            case "save_mobile":
            case "selfsubmit": {
                // 设置结论，生效日期
                setRegInfoOfWaitRepeatSubmit();
                break;
            }
            case "unsubmit":
                String id = getModel().getDataEntity().getString("id");
                // Reads the stored bill by id instead of the form model, so the validation sees
                // the persisted status and ignores unsaved edits; the id must parse as a long.
                DynamicObject regBill = RegBaseBillRepository.getInstance().queryOne(Long.parseLong(id));
                DataValidate<DynamicObject> dataValidate = RegApplyValidatorHelper.validateUnsubmit(regBill);
                // Only the VALIDATE_ERROR range cancels the operation and shows the joined
                // messages; any other range lets unsubmit proceed.
                if (ValidateRangeEnum.VALIDATE_ERROR == dataValidate.getValidatorContext().getRange()) {
                    this.getView().showErrorNotification(dataValidate.getValidatorContext().map2String());
                    args.setCancel(true);
                    return;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Acts only on a message box raised with callback id "unsubmit" and answered Yes; any
        // other answer does nothing. The rerun carries afterconfirm="true" and the current form's
        // app id as option variables.
        if (StringUtils.equals("unsubmit", messageBoxClosedEvent.getCallBackId())) {
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("afterconfirm", "true");
                operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
                this.getView().invokeOperation("unsubmit", operateOption);
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Marks the model as unchanged, so closing is not held up by a changed-data check and
        // unsaved edits are dropped.
        this.getModel().setDataChanged(false);
    }

    /**
     * 设置待重提申请单的结论,生效日期
     */
    private void setRegInfoOfWaitRepeatSubmit() {
        DynamicObject regBillDynamicObject = getModel().getDataEntity();
        String billStatus = regBillDynamicObject.getString("billstatus");
        // 待重提的单据，在提交时，转正结论为“同意转正”
        if (RegBillStatusEnum.WAITRESUBMIT.getCode().equals(billStatus)) {
            // Only bills in WAITRESUBMIT status are touched: the conclusion becomes AGREE and
            // b_effectivedate copies preactualdate. Bills in other statuses keep their values.
            regBillDynamicObject.set("regcomment_id", RegCommentEnum.AGREE.getId());
            regBillDynamicObject.set("b_effectivedate",
                    regBillDynamicObject.getDate("preactualdate"));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult result = afterDoOperationEventArgs.getOperationResult();
        // Every branch runs only after a successful result; failed or missing results leave the
        // form as it is.
        if (result != null && result.isSuccess()) {
            switch (afterDoOperationEventArgs.getOperateKey()) {
                case "save_mobile": {
                    // Key-event controls are adjusted first, while the edit layout is still
                    // active, and before the switch to view mode redraws the page.
                    setProbationKeyEventLabelBySaveOp();
                    // 切换为查看状态并刷新页面
                    BillShowParameter formShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
                    // The VIEW status is set on the show parameter before updateView and refresh,
                    // so the redraw and the afterBindData that follows lay the form out in view
                    // mode.
                    formShowParameter.setStatus(OperationStatus.VIEW);
                    getView().updateView();
                    getView().invokeOperation("refresh");
                    break;
                }
                case "modify": {
                    setProbationKeyEventLabel();
                    break;
                }
                case "editworksum": {
                    showWorkSum(OperationStatus.EDIT);
                    break;
                }
                case "viewworksum": {
                    showWorkSum(OperationStatus.VIEW);
                    // Viewing copies the data of the "attachment" panel into "attachmentpanelap"
                    // when that panel exists in the layout.
                    AttachmentPanel attachment =
                            (AttachmentPanel) this.getView().getControl("attachment");
                    AttachmentPanel attachmentPanel =
                            (AttachmentPanel) this.getView().getControl("attachmentpanelap");
                    if (attachmentPanel != null) {
                        attachmentPanel.bindData(attachment.getAttachmentData());
                    }
                    break;
                }
                case "unsubmit": {
                    // After a successful unsubmit the form drops to VIEW status and reloads from
                    // storage.
                    getView().setStatus(OperationStatus.VIEW);
                    getView().invokeOperation("refresh");
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Opens hdm_regworksum_edit as a floating form and passes the current worksum as "message",
     * which RegWorkSumPlugin reads on creation. The callback id equals the form id, which
     * closedCallBack matches to take the returned text; the given status decides whether the child
     * is editable.
     */
    private void showWorkSum(OperationStatus status) {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId("hdm_regworksum_edit");
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        parameter.setCustomParam("message", getModel().getValue("worksum"));
        parameter.setCloseCallBack(new CloseCallBack(this, "hdm_regworksum_edit"));
        parameter.setStatus(status);
        parameter.setHasRight(true);
        getView().showForm(parameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // The returned text is written to worksum, and worksum_edit is shown only when that text
        // is non-empty.
        if (StringUtils.equals(actionId, "hdm_regworksum_edit")) {
            String workSum = (String) closedCallBackEvent.getReturnData();
            getModel().setValue("worksum", workSum);
            this.getView().setVisible(HRStringUtils.isNotEmpty(workSum), "worksum_edit");
        }
        if (HRStringUtils.equals(closedCallBackEvent.getActionId(), REG_EVENT_ADD_CLOSE_BACK_ID)) {
            // 刷新面板显示
            setProbationKeyEventLabel();
        }
    }

    /**
     * Order matters: setDefaultControl may replace an empty worksum with "-" before the other
     * panels are laid out, and setProbationKeyEventLabel runs last.
     */
    @Override
    public void afterBindData(EventObject e) {
        setDefaultControl();
        setImageRemark();
        setTutor();
        setProbationKeyEventLabel();
    }

    private void setTutor() {
        // Tutor records are looked up by the bill's employee, but only the first record's tutor is
        // checked; with no rows, or an empty tutor, the panel is hidden.
        long employeeId = this.getModel().getDataEntity().getLong("bb_em_tid.id");
        DynamicObject[] tutorList = RepositoryUtils.queryDynamicObjects("hrpi_emptutor",
                null, new QFilter[]{new QFilter("employee", "=", employeeId)});
        boolean existTutor = tutorList != null && tutorList.length > 0 && tutorList[0].getDynamicObject("tutor") != null;
        if (!existTutor) {
            // 没有导师则不显示
            this.getView().setVisible(Boolean.FALSE, "tutorpanelap");
            return;
        }

        BillOperationStatus status = ((MobileBillShowParameter) this.getView().getFormShowParameter()).getBillStatus();
        String targetKey = "tutorflex";
        // In VIEW bill status the list renders into viewtutorflex; in every other status it
        // renders into tutorflex.
        if (BillOperationStatus.VIEW.equals(status)) {
            targetKey = "viewtutorflex";
        }

        RegularBaseUtils.showTutorMobList(this.getView(), targetKey, new QFilter("employee", "=", employeeId));
    }

    private void setImageRemark() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // The image URL depends only on regstatus; an empty result hides the control, otherwise
        // the control is shown with that URL.
        String trialPeriodResultImageUrl = RegDetailInfoHelper.getInstance().getTrialPeriodResultImageMob(dataEntity.getString("regstatus"));
        if (HRStringUtils.isEmpty(trialPeriodResultImageUrl)) {
            getView().setVisible(Boolean.FALSE, IMAGE_KEY);
        } else {
            getView().setVisible(Boolean.TRUE, IMAGE_KEY);
            Image image = this.getView().getControl(IMAGE_KEY);
            image.setUrl(trialPeriodResultImageUrl);
        }
    }

    private void setRegBillTypeLabel() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // When regbilltype equals the APPLY_HR code, the type name is shown and the title panel is
        // hidden; for any other type the regtype label is hidden instead. The bill number label is
        // filled in both cases.
        if (RegTypeEnum.APPLY_HR.getCode().equals(dataEntity.getString("regbilltype"))) {
            Label regType = this.getView().getControl("regtype");
            regType.setText(RegTypeEnum.getName(dataEntity.getString("regbilltype")));
            this.getView().setVisible(Boolean.FALSE, "titlepanelflex");
        } else {
            this.getView().setVisible(Boolean.FALSE, "regtype");
        }
        Label regBillNo = getControl("regbillno");
        regBillNo.setText(this.getModel().getDataEntity().getString("billno"));
    }

    private void setDefaultControl() {
        // 设置单据类型 中文
        setRegBillTypeLabel();

        DynamicObject regBill = getModel().getDataEntity();
        String regBillType = regBill.getString("regbilltype");
        // For HR-applied bills with an empty summary, "-" is written into the model and
        // worksumvector is hidden; employee bills keep an empty summary as it is.
        if (RegTypeEnum.APPLY_HR.getCode().equals(regBillType) && StringUtils.isEmpty(regBill.getString("worksum"))) {
            this.getModel().setValue("worksum", "-");
            getView().setVisible(Boolean.FALSE, "worksumvector");
        }
    }

    private void setProbationKeyEventLabel() {
        // Uses the same app-id order as preOpenForm (override, then the form's app id, then hssc),
        // but reads the live form parameter so callbacks get the same result.
        String appId = this.getView() == null ? HSSC_APP_ID : this.getView().getFormShowParameter().getAppId();
        Object showAppId = this.getView().getFormShowParameter().getCustomParam("hraiaShowAppId");
        if (showAppId instanceof String && !HRStringUtils.isEmpty((String) showAppId)) {
            appId = (String) showAppId;
        }
        if (HRStringUtils.isEmpty(appId)) {
            appId = HSSC_APP_ID;
        }
        LOGGER.info("RegSelfHelpMobPlugin.setProbationKeyEventLabel , appId:{}", appId);
        // 校验当前应用下重点事件的权限
        boolean isPermission = PermissionValidateUtil.checkPermission(appId, "hdm_regevent", "47150e89000000ac");
        // Without the permission, both the edit panel and the view list are hidden and nothing is
        // queried.
        if (!isPermission) {
            getView().setVisible(Boolean.FALSE, KEYEVENT_PANEL, VIEW_KEYEVENTLIST);
            return;
        }

        MobileBillShowParameter billShowParameter = (MobileBillShowParameter) this.getView().getFormShowParameter();

        BillOperationStatus status = billShowParameter.getBillStatus();
        // VIEW mode embeds the self list and returns early, so no event count is computed there.
        if (BillOperationStatus.VIEW.equals(status)) {
            getView().setVisible(Boolean.FALSE, KEYEVENT_PANEL);
            getView().setVisible(Boolean.TRUE, VIEW_KEYEVENTLIST);
            viewKeyEventList();
            return;
        } else {
            getView().setVisible(Boolean.FALSE, VIEW_KEYEVENTLIST);
            getView().setVisible(Boolean.TRUE, KEYEVENT_PANEL);
        }

        DynamicObject[] dys = getProbationKeyEvent();
        // With events, for example 3, the count panel and add flex are shown with the text "3" and
        // the add panel is hidden; with none, the add panel and add flex are shown and the count
        // panel is hidden.
        if (dys != null && dys.length > 0) {
            getView().setVisible(Boolean.TRUE, KEYEVENT_COUNT_PANEL, KEYEVENT_ADD_FLEX);
            getView().setVisible(Boolean.FALSE, KEYEVENT_ADD_PANEL);
            Label label = this.getControl(KEYEVENT_COUNT);
            label.setText(String.valueOf(dys.length));
        } else {
            getView().setVisible(Boolean.TRUE, KEYEVENT_ADD_PANEL, KEYEVENT_ADD_FLEX);
            getView().setVisible(Boolean.FALSE, KEYEVENT_COUNT_PANEL);
        }
    }

    private void setProbationKeyEventLabelBySaveOp() {
        // 只需要展示为“加号”即可
        getView().setVisible(Boolean.FALSE, KEYEVENT_ADD_PANEL);
        DynamicObject[] dys = getProbationKeyEvent();
        if (dys == null || dys.length < 1) {
            getView().setVisible(Boolean.FALSE, KEYEVENT_ADD_FLEX);
        }
    }

    private void viewKeyEvent() {
        // 重点事件的面板
        DynamicObject[] dys = getProbationKeyEvent();
        // With no events, the add form is opened with callback id REG_EVENT_ADD_CLOSE_BACK_ID;
        // with events, the list form is opened.
        if (HRArrayUtils.isEmpty(dys)) {
            // 设置重点事件的一部分内部参数
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            // Puts the bill's bb_a_tid id into the current form's own custom-parameter map before
            // buildParamMap reads the view, so that value is available when the parameters are
            // built.
            customParams.put("assignment_id", this.getModel().getDataEntity().getLong("bb_a_tid.id"));

            Map<String, Object> paramMap = ProbationKeyEventService.getInstance().buildParamMap(getView(),
                    this.getModel().getDataEntity());
            ProbationKeyEventService.getInstance().openKeyEventByMob(this, this.getView(), paramMap, REG_EVENT_ADD_CLOSE_BACK_ID);
        } else {
            // 重点事件列表
            keyEventList();
        }
    }

    private void keyEventList() {
        // 点击其“加号” && 存在重点事件，才会来这里
        ProbationKeyEventService.getInstance().showFormKeyEventListByMob(this.getView(), this.getModel().getDataEntity());
    }

    private DynamicObject[] getProbationKeyEvent() {
        // 先查询任职经历
        long employeeId = this.getModel().getDataEntity().getLong("bb_em_tid.id");
        // Looks up the employee's assignment from hrpi_employee; if no employee row is found, an
        // empty array comes back and callers treat it as having no events.
        DynamicObject dy = new HRBaseServiceHelper("hrpi_employee").queryOriginalOne("assignment",
                new QFilter[]{new QFilter("id", "=", employeeId)});
        if (dy == null) {
            return new DynamicObject[0];
        }
        Long assignmentId = dy.getLong("assignment");
        // Events are matched on that assignment, with the importsource "2" condition attached and
        // only rows created by the current user; only ids are read, since callers use just the
        // count or emptiness.
        QFilter qFilter = new QFilter("assignment", "=",
                assignmentId);
        QFilter userFilter = new QFilter("creator", "=",
                RequestContext.get().getCurrUserId());
        qFilter.and(new QFilter("importsource", "=", "2"));
        return RegKeyEventRepository.getInstance().query("id",
                new QFilter[]{qFilter, userFilter}, null);
    }

    private void viewKeyEventList() {
        // Embeds hdm_regevent_selflist_m into the view-list container and passes the bill's
        // employee id as its "employee" parameter.
        Map<String, Object> customs = new HashMap<>(16);
        long employeeId = this.getModel().getDataEntity().getLong("bb_em_tid.id");
        customs.put("employee", employeeId);
        TransferPageUtil.showPageInContainer(this.getView(), "hdm_regevent_selflist_m",
                VIEW_KEYEVENTLIST, customs);
    }


}
