/*
 * Drives the employee self-service regularisation bill form. Before the form opens, it uses the
 * current user's employee and any bill already in process to decide whether to show that bill
 * read-only or a new one, and stores the decision as custom parameters on the show parameter.
 * Later hooks read those same parameters: afterCreateNewData skips defaults, beforeBindData runs
 * further eligibility checks, shows any error in a confirm box and blanks the bill, and
 * beforeClosed drops the changed flag. After binding, the status label, result image, probation
 * text and tutor panel are redrawn. Self save and submit prefill resubmitted bills first and
 * switch the form to view mode after success.
 */
package kd.hr.hdm.formplugin.reg.web.applybill;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.reg.service.helper.RegDetailInfoHelper;
import kd.hr.hdm.business.application.reg.service.helper.RegPeronalBillHelper;
import kd.hr.hdm.business.domain.reg.exteral.IRegBillCodeService;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.hr.hdm.business.domain.reg.service.bill.IRegBillService;
import kd.hr.hdm.business.domain.reg.service.bill.IRegInitService;
import kd.hr.hdm.business.domain.utils.PageLayoutConvertUtil;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.entity.DataValidateBuilder;
import kd.hr.hdm.common.reg.constants.ProbationKeyEventConstants;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.formplugin.reg.web.tools.RegBillDrawLabelUtil;
import kd.hr.hpfs.business.application.service.cert.HRCertValidateServiceHelper;
import kd.sdk.hr.hdm.common.enums.parttime.ValidateRangeEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegBillStatusEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegBillTypeEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegBusinessStatusEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegCategoryEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegCommentEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegDateUnitEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegTypeEnum;
import kd.sdk.hr.hpfs.utils.PerChgBillTplLoadUtils;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

/**
 * Keeps no instance state of its own, so every decision made in one lifecycle hook reaches the
 * others only through the show parameter's custom parameters or the data model.
 */
public final class WebRegSelfHelpPlugin extends AbstractBillPlugIn {
    private static final Log LOGGER = LogFactory.getLog(WebRegSelfHelpPlugin.class);

    private static final String IMAGE_KEY = "agreeregimage";
    private static final String REG_STATUS_REMARK = "lbregstatusremark";
    /**
     * Custom parameter key for the message that blocks a new application. When it is present,
     * beforeBindData shows it and clears the bill, and beforeClosed resets the changed flag.
     */
    private static final String REG_UNIQUE_VALIDATE_ERROR_MSG = "errorMsg";
    /**
     * Set by preOpenForm whenever an existing bill was found, so afterCreateNewData leaves the new
     * data without defaults.
     */
    private static final String REG_ON_THE_WAY = "on_the_way";
    /**
     * Key whose value is either REG_ON_THE_WAY_BY_SELF or REG_ON_THE_WAY_BY_HR. Only the latter
     * value turns on the HR-raised controls in setControlOfHRApply, while any value at all stops
     * validateRegSelfApply.
     */
    private static final String REG_ON_THE_WAY_BY_HR = "on_the_way_by_hr";
    private static final String REG_ON_THE_WAY_BY_SELF = "on_the_way_by_self";
    private static final String REG_VALIDATE_CALL_BACK_ID = "reg_self_validate_bullet_frame";
    private static final String SELF_SUBMIT_TIP_CLOSE_BACK_ID = "self_submit_tip_close_back_id";
    private static final String HSSC_APP_ID = "hssc";
    private static final String HROBS_PC_APPCARD = "hrobs_pc_appcard";
    private static final String CHECK_RIGHT_APP_ID = "checkRightAppId";
    /**
     * validateBillInProcess reads billstatus, regcategory, regbilltype, isviewflow and regstatus
     * from these fields, and preOpenForm reads id, so each of them must stay in this list.
     */
    private static final String REG_SELECT_FIELDS = "id,billno,billstatus,regbilltype,regcategory,isviewflow,regstatus";
    private static final String REG_EVENT_ADD_CLOSE_BACK_ID = "reg_event_add_close_back_id";



    @Override
    public void afterLoadData(EventObject e) {
        // 补充转正申请里标签的状态和类型
        IRegBillService.getInstance().setLabStatusAndTypeByRegComment(getModel().getDataEntity());
    }

    /**
     * Runs before the form is built, so pk, status and caption can still be changed here; the
     * outcome is passed on only as custom parameters.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        BillShowParameter parameter = (BillShowParameter) e.getSource();
        // 获取权限校验需要的应用编码
        parameter.setCustomParam(CHECK_RIGHT_APP_ID, parameter.getCheckRightAppId());
        String formId = parameter.getFormId();
        // Only the PC self-service form gets the checks below; other forms using this plugin keep
        // just the app id parameter.
        if (!"hdm_regselfhelpbill".equals(formId)) {
            return;
        }
        // A bill reached from workflow is shown as given and marked as self-raised, so no
        // HR-raised controls, license check or in-process check apply to it.
        boolean isFromWorkFlow = isFromWorkFlow(parameter);
        if (isFromWorkFlow) {
            parameter.setCustomParam(REG_ON_THE_WAY_BY_HR, REG_ON_THE_WAY_BY_SELF);
            return;
        }

        if ("hdm_regselfhelpbill".equals(formId)
                || "hdm_regselfhelpbill_mob".equals(formId)) {
            PageLayoutConvertUtil.convert(parameter, "hdm_regbasebill", "self", true);
        }
        parameter.setCustomParam("isvisible", ProbationKeyEventConstants.VISIBLE);
        // The employee bound to the logged-in user drives both the license check and the
        // in-process query; licenseValidate throws before any other parameter is set.
        Long employee = RegPeronalBillHelper.getInstance().queryEmployeeByCurrentUser();
        // 许可校验
        licenseValidate(employee);

        String title = ResManager.loadKDString("新增转正申请", "WebRegSelfHelpPlugin_0", "hr-hdm-formplugin");
        // A null result means nothing blocks a new application, so the form opens as a new bill
        // with the default title.
        DataValidate<DynamicObject> dataValidate = validateBillInProcess(employee);
        if (dataValidate != null) {
            parameter.setCustomParam(REG_ON_THE_WAY, REG_ON_THE_WAY);
            ValidateRangeEnum range = dataValidate.getValidatorContext().getRange();
            // A pass means an existing bill is shown read-only by its id. The by-HR flag then
            // records whether that bill was raised by the employee (EMP type) or by someone else.
            if (ValidateRangeEnum.VALIDATE_PASS == range) {
                parameter.setStatus(OperationStatus.VIEW);
                DynamicObject regBillDynamicObject = (DynamicObject) dataValidate.getData();
                parameter.setPkId(regBillDynamicObject.getLong("id"));
                parameter.setCustomParam(REG_ON_THE_WAY_BY_HR, REG_ON_THE_WAY_BY_SELF);

                String regBillType = regBillDynamicObject.getString("regbilltype");
                if (!RegBillTypeEnum.EMP.getStatus().equals(regBillType)) {
                    parameter.setCustomParam(REG_ON_THE_WAY_BY_HR, REG_ON_THE_WAY_BY_HR);
                }
            } else {
                // An error keeps the form in add mode but carries the message, which
                // beforeBindData shows before blanking the bill.
                parameter.setStatus(OperationStatus.ADDNEW);
                parameter.setCustomParam(REG_UNIQUE_VALIDATE_ERROR_MSG, dataValidate.getValidatorContext().map2String());
            }
            // Whenever an existing bill or an error applies, the caption switches to the pattern
            // with %s filled by the employee's name.
            DynamicObject employeeDy = RepositoryUtils.queryById("hrpi_employee", employee);
            title = ResManager.loadKDString("转正申请 - %s", "WebRegSelfHelpPlugin_9", "hr-hdm-formplugin",
                    employeeDy.getString("name"));
        }
        parameter.setCaption(title);
    }

    /**
     * 判断是否从工作流进入
     */
    private boolean isFromWorkFlow(BillShowParameter parameter) {
        // Only the presence of a SCENE parameter counts; its value is never examined.
        Object scene = parameter.getCustomParam("SCENE");
        return (scene != null);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        OperationResult operationResult = e.getOperationResult();
        // A failed or missing result returns early, so the form stays editable for correction.
        if (null == operationResult || !operationResult.isSuccess()) {
            return;
        }
        String operateKey = e.getOperateKey();
        // After a successful self save or submit, the form goes to view mode, shows flexpanelap
        // and reloads the bill through the refresh operation.
        if ("save_self_pc".equals(operateKey) || "selfsubmit".equals(operateKey)) {
            getView().setStatus(OperationStatus.VIEW);
            getView().setVisible(Boolean.TRUE, new String[] {"flexpanelap"});
            getView().invokeOperation("refresh");
            getView().sendFormAction(getView());
            selfSubmitTip(operateKey, operationResult);
        }
    }

    private void selfSubmitTip(String operateKey, OperationResult operationResult) {
        // Only submit, not save, hides the standard success message and opens the modal
        // hdm_reg_self_submited_pc form; its close is handled in closedCallBack through
        // SELF_SUBMIT_TIP_CLOSE_BACK_ID.
        if ("selfsubmit".equals(operateKey)) {
            operationResult.setShowMessage(false);
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("hdm_reg_self_submited_pc");
            parameter.setStatus(OperationStatus.VIEW);
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCloseCallBack(new CloseCallBack(this, SELF_SUBMIT_TIP_CLOSE_BACK_ID));
            getView().showForm(parameter);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // The cast expects the event source to be a BillView.
        BillView source = (BillView) e.getSource();
        FormShowParameter parameter = source.getFormShowParameter();
        Object errorMsg = parameter.getCustomParam(REG_UNIQUE_VALIDATE_ERROR_MSG);
        // When a blocking message was recorded, the changed flag is reset again so the blocked
        // bill is not seen as modified when the form closes.
        if (!HRObjectUtils.isEmpty(errorMsg)) {
            getModel().setDataChanged(false);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // After the submitted tip closes, the title is rebuilt from the name on bb_em_tid and the
        // bill is refreshed to show its new status.
        if (SELF_SUBMIT_TIP_CLOSE_BACK_ID.equals(actionId)) {
            String personName = getModel().getDataEntity().getString("bb_em_tid.name");
            getView()
                    .setFormTitle(new LocaleString(ResManager.loadKDString("转正申请 - %s", "WebRegSelfHelpPlugin_9",
                            "hr-hdm-formplugin", personName)));
            getView().invokeOperation("refresh");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        if ("save_self_pc".equals(operateKey) || "selfsubmit".equals(operateKey)) {
            // The employee id comes from bb_em_tid on the bill; a bill awaiting resubmission is
            // then prefilled by setRegInfoOfWaitRepeatSubmit before the operation runs.
            long empId = getModel().getDataEntity().getLong("bb_em_tid.id");

            // 查询员工试用期信息
            IPersonAboutService.getInstance().queryTrialPeriodByEmployeeId(Lists.newArrayList(empId), true);

            setRegInfoOfWaitRepeatSubmit();
        } else if ("viewflowchart".equals(operateKey)) {// 按单据类型选择打开流程图的实体
            DynamicObject dataEntity = getModel().getDataEntity();
            if (dataEntity != null) {
                String entityName = HRStringUtils.equals(RegBillTypeEnum.EMP.getStatus(),
                        dataEntity.getString("regbilltype")) ? "hdm_regselfhelpbill"
                                : "hdm_regbasebill";
                // Cancelling stops the standard flowchart operation. The chart is instead opened
                // for the entity matching the bill type, so a bill not of EMP type shows the
                // hdm_regbasebill flow.
                args.setCancel(true);
                Object pkValue = dataEntity.getPkValue();
                WorkflowServiceHelper.viewFlowchartWithEntityNumber(getView().getPageId(), entityName, pkValue);
            }
        }
    }

    private void setRegInfoOfWaitRepeatSubmit() {
        DynamicObject regBillDynamicObject = getModel().getDataEntity();
        String billStatus = regBillDynamicObject.getString("billstatus");
        // Only a WAITRESUBMIT bill is changed. The effective date copies preactualdate, so
        // buildRegCategory sees equal dates and sets NOMAL. If preactualdate is null, the
        // effective date becomes null and the category is left as is.
        if (RegBillStatusEnum.WAITRESUBMIT.getCode().equals(billStatus)) {
            regBillDynamicObject.set("regcomment_id",
                    RegCommentEnum.AGREE.getId());
            regBillDynamicObject.set("b_effectivedate",
                    regBillDynamicObject.getDate("preactualdate"));
            buildRegCategory(regBillDynamicObject);
            // Resetting the changed flag keeps these automatic values from counting as user edits.
            getModel().setDataChanged(false);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // Runs on every bind, so the decorations below are recomputed from the current model after
        // a load, a refresh or new data.
        super.afterBindData(e);
        changeMetaBillStatusFromMessageCenter();
        setVisibleControl();
        setImageRemark();
        setBillStatusLabelWithColorful(getModel().getDataEntity().getString("billstatus"));
        buildProbationText();

        // 补充导师数据
        setTutor();
    }

    private void setTutor() {
        // 获取员工信息
        DynamicObject employeeOjb = (DynamicObject) getView().getModel().getValue("bb_em_tid");
        // With no employee on the bill, the filter is built with a null id.
        Long employeeId = null == employeeOjb ? null : employeeOjb.getLong("id");

        // 查询导师信息
        DynamicObject[] tutorList = kd.hr.hpfs.business.domain.utils.RepositoryUtils.queryDynamicObjects(
                "hrpi_emptutor", null,
                new QFilter[] {new QFilter("employee", "=", employeeId)}
                );

        // 是否存在导师
        boolean existTutor = tutorList != null && tutorList.length > 0 && tutorList[0].getDynamicObject("tutor") != null;
        if (existTutor) {
            getModel().setValue("tutor", tutorList[0].getDynamicObject("tutor").get("name"));

            // 已配置导师的情况下，根据导师人员id查询导师相应的信息（所在公司、行政组织、职位）
            Long tutorId = tutorList[0].getLong("tutor.id");
            Map<String, Object> cardFields = IPersonAboutService.getInstance().getCardFields(tutorId);
            // With a null card map, only the tutor name is filled; the position value must be a
            // String for the cast below.
            if (!Objects.isNull(cardFields)) {
                getModel().setValue("tutorenterprise", cardFields.get("company"));
                getModel().setValue("tutoradminorg", cardFields.get("adminorg"));
                String position = (String)cardFields.get("position");
                getModel().setValue("tutorposition", position);
            }
        }

        // 控制导师板块的是否显示
        getView().setVisible(existTutor, new String[] { "paneltutor" });
    }

    private void changeMetaBillStatusFromMessageCenter() {
        // 判断是否审批视图
        boolean auditView = TransferCommonUtil.isAuditView(getView());
        if (auditView) {
            String billStatus = getModel().getDataEntity().getString("billstatus");
            String formId = getView().getFormShowParameter().getFormId();
            // In an audit view on the self form, a WAITRESUBMIT bill is switched to edit status
            // instead of staying read-only.
            if (RegBillStatusEnum.WAITRESUBMIT.getCode().equals(billStatus)
                    && "hdm_regselfhelpbill".equals(formId)) {
                ((IBillView) getView()).setBillStatus(BillOperationStatus.EDIT);
            }
        }
    }

    private void buildProbationText() {
        Integer value = (Integer) getModel().getValue("probation");
        Object unit = getModel().getValue("probationunit");
        // Concatenates the number with the unit's display name from RegDateUnitEnum, so probation
        // 6 with a unit named N gives "6N". Without a unit nothing is written.
        if (unit != null) {
            String name = RegDateUnitEnum.getName((String) unit);
            getModel().setValue("probationtext", value + name);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Object regOnTheWay = parameter.getCustomParam(REG_ON_THE_WAY);
        // The flag from preOpenForm means an existing bill or a blocking error applies, so no
        // defaults are filled.
        if (regOnTheWay != null) {
            // 当前人正在转正流程中，不初始化数据
            return;
        }
        DynamicObject newData = getModel().getDataEntity(true);
        Long employee = RegPeronalBillHelper.getInstance().queryEmployeeByCurrentUser();
        IRegInitService.getInstance().initDynamicObjectByEmployee(newData, employee);
        // 初始化直接上级
        PerChgBillTplLoadUtils.setBillSuperior(getModel().getDataEntity(), getView(), true);

        // setOtherField runs last because the code rule receives the entity already filled from
        // the employee.
        setOtherField(newData);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only the validation confirm from regValidateTips can close the form, and only when its
        // result is Cancel.
        if (REG_VALIDATE_CALL_BACK_ID.equals(callBackId)
                && MessageBoxResult.Cancel.equals(messageBoxClosedEvent.getResult())) {
            getView().close();
        }
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        FormShowParameter fsp = getView().getFormShowParameter();
        String formId = fsp.getFormId();
        // 员工自助
        if ("hdm_regselfhelpbill".equals(formId)
                || "hdm_regselfhelpbill_v2".equals(formId)) {
            setControlOfHRApply();
            validateRegSelfApply();
            boolean validated = regValidateTips();
            if (validated) {
                clearRegInfo();
            }
        }
        // 在HROBS-服务看板中作为卡片打开
        if (HROBS_PC_APPCARD.equals(fsp.getParentFormId())) {
            getView().setVisible(false, new String[] {"panelask"});
        }
    }

    private void clearRegInfo() {
        ((IBillView) getView()).setBillStatus(BillOperationStatus.ADDNEW);
        IDataModel model = getModel();
        model.setValue("id", null);
        model.setValue("billstatus", RegBillStatusEnum.TEMPSTORAGE.getCode());
        model.setValue("trialstartdate", null);
        model.setValue("probation", null);
        model.setValue("probationunit", null);
        model.setValue("preactualdate", null);
        model.setValue("worksum", null);
        model.setDataChanged(false);
    }

    private void setControlOfHRApply() {
        Object regOnWay = getView().getFormShowParameter().getCustomParam(REG_ON_THE_WAY_BY_HR);
        // Acts only when the flag holds REG_ON_THE_WAY_BY_HR, meaning preOpenForm found an
        // existing bill not of EMP type. In status A, the employee is also told who created the
        // bill.
        if (regOnWay == null || REG_ON_THE_WAY_BY_SELF.equals(regOnWay)) {
            return;
        }
        setDefaultControlByHRApply();
        String billStatus = getModel().getDataEntity().getString("billstatus");
        if ("A".equals(billStatus)) {
            setControlOfStorage();
        }
    }

    private void setControlOfStorage() {
        DynamicObject dataEntity = getModel().getDataEntity();
        // Requires the bill's creator to be set; the creator's name fills the %s of the tip.
        String name = dataEntity.getDynamicObject("creator").getString("name");
        getView().showTipNotification(ResManager.loadKDString("%s已为您发起转正申请，您无需重新发起。", "WebRegSelfHelpPlugin_7",
                "hr-hdm-formplugin", name));
    }

    private void setDefaultControlByHRApply() {
        TextEdit fieldEdit = (TextEdit)getView().getControl("worksum");
        // For a bill raised by someone else, worksum becomes optional and the regapplytype label
        // shows the name RegTypeEnum gives for the bill type.
        fieldEdit.setMustInput(false);
        DynamicObject dataEntity = getModel().getDataEntity();
        ((Label)getView().getControl("regapplytype")).setText(RegTypeEnum.getName(dataEntity.getString("regbilltype")));
    }

    private boolean regValidateTips() {
        Object errorMsg = getView().getFormShowParameter().getCustomParam(REG_UNIQUE_VALIDATE_ERROR_MSG);
        // Returns true when a message exists, so beforeBindData clears the bill. The callback id
        // lets confirmCallBack close the form.
        if (errorMsg != null) {
            getView().showConfirm(errorMsg.toString(), MessageBoxOptions.OK,
                    new ConfirmCallBackListener(REG_VALIDATE_CALL_BACK_ID));
            return true;
        }
        return false;
    }

    private void licenseValidate(long personId) {
        String validMsg = HRCertValidateServiceHelper.getLicenseMsg(personId, null);
        // Any non-empty message from the license service aborts with a fixed text rather than the
        // service's own message, and preOpenForm stops there.
        if (!HRStringUtils.isEmpty(validMsg)) {
            String customErrorMsg = ResManager.loadKDString("您的许可校验异常，无法发起转正，请联系系统管理员确认许可信息。", "WebRegSelfHelpPlugin_1", "hr-hdm-formplugin");
            throw new KDBizException(customErrorMsg);
        }
    }

    private void validateRegSelfApply() {
        // 已有转正单或已有校验错误信息时不再校验
        Object regOnWay = getView().getFormShowParameter().getCustomParam(REG_ON_THE_WAY_BY_HR);
        Object errorMsg = getView().getFormShowParameter().getCustomParam(REG_UNIQUE_VALIDATE_ERROR_MSG);
        if (regOnWay != null || errorMsg != null) {
            return;
        }

        DynamicObject billDy = getModel().getDataEntity();
        // The checks run in order: left the company, no longer on trial, then leaving in progress.
        // The first hit stores its message and returns, so at most one message is recorded.
        long employeeId = billDy.getLong("bb_em_tid.id");
        Map<Long, DynamicObject> labStatusByEmpId = IPersonAboutService.getInstance().getEmpEntRelByEmpId(Collections.singletonList(employeeId));
        boolean isTrial = IPersonAboutService.getInstance().isTrialPeriod(employeeId);
        if (IPersonAboutService.getInstance().isQuit(labStatusByEmpId.get(employeeId))) {
            errorMsg = ResManager.loadKDString("您已离职导致无法继续发起转正申请。", "WebRegSelfHelpPlugin_3", "hr-hdm-formplugin");
            getView().getFormShowParameter().setCustomParam(REG_UNIQUE_VALIDATE_ERROR_MSG, errorMsg);
            return;
        }

        if (!isTrial) {
            errorMsg = ResManager.loadKDString("您已是正式员工，无需发起转正申请。", "WebRegSelfHelpPlugin_2", "hr-hdm-formplugin");
            getView().getFormShowParameter().setCustomParam(REG_UNIQUE_VALIDATE_ERROR_MSG, errorMsg);
            return;
        }

        // 员工在离职流程中时，限制数据不能发起转正单
        try {
            if (IPersonAboutService.getInstance().isExistQuiting(billDy)) {
                errorMsg = ResManager.loadKDString("离职流程中的员工不允许发起转正申请。", "WebRegSelfHelpPlugin_4", "hr-hdm-formplugin");
                getView().getFormShowParameter().setCustomParam(REG_UNIQUE_VALIDATE_ERROR_MSG, errorMsg);
            }
        } catch (Exception exception) {
            LOGGER.error("WebRegSelfHelpPlugin.beforeBindData error: ", exception);
            errorMsg = ResManager.loadKDString("获取试用期信息异常，请联系管理员。", "WebRegSelfHelpPlugin_5", "hr-hdm-formplugin");
            getView().getFormShowParameter().setCustomParam(REG_UNIQUE_VALIDATE_ERROR_MSG, errorMsg);
            throw new KDException(exception, BosErrorCode.systemError);
        }
    }

    private DataValidate<DynamicObject> validateBillInProcess(Long employeeId) {
        DynamicObject[] dynamicObjects =
                IRegBillService.getInstance().queryBillInProcess(Collections.singletonList(employeeId), REG_SELECT_FIELDS);
        // No bill in process means nothing blocks a new application.
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return null;
        }
        // Only the first bill returned is considered. An APPROVEPASSED bill with category
        // POSTPHONE returns null, so a new application is allowed.
        DynamicObject regBill = dynamicObjects[0];
        if (HRStringUtils.equals(RegBillStatusEnum.APPROVEPASSED.getCode(), regBill.getString("billstatus"))
                && RegCategoryEnum.POSTPHONE.getId().equals(regBill.getLong("regcategory.id"))) {
            return null;
        }
        DataValidate<DynamicObject> dataValidate = DataValidateBuilder.builderSinge(dynamicObjects[0]);
        String regBillType = regBill.getString("regbilltype");
        boolean isViewFlow = regBill.getBoolean("isviewflow");
        // A bill with isviewflow set or of EMP type is returned without marking an error, and
        // preOpenForm opens it read-only. Any other bill gets VALIDATE_ERROR over "all", with the
        // already-regular message taking over when regstatus is ALREADY_REGED.
        if (isViewFlow || RegBillTypeEnum.EMP.getStatus().equals(regBillType)) {
            return dataValidate;
        }
        String errorMsg = ResManager.loadKDString("您已存在一条流程中的转正申请，无需再次发起转正申请。", "WebRegSelfHelpPlugin_6", "hr-hdm-formplugin");
        if (RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regBill.getString("regstatus"))) {
            errorMsg = ResManager.loadKDString("您已是正式员工，无需发起转正申请。", "WebRegSelfHelpPlugin_2", "hr-hdm-formplugin");
        }
        dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "all", errorMsg);
        return dataValidate;
    }

    private void setOtherField(DynamicObject newData) {
        // The bill number comes from the hdm_regbasebill code rule applied to the filled entity.
        // EMP type marks the bill as raised by the employee, which validateBillInProcess and the
        // flowchart branch rely on later.
        String num = IRegBillCodeService.getInstance().getCodeByCodeRule("hdm_regbasebill", newData);
        newData.set("billno", num);
        newData.set("regbilltype", RegBillTypeEnum.EMP.getStatus());
        newData.set("syncstatus", "-2");
        // The creator is the current user's id, and both timestamps take the current time.
        Long createId = RequestContext.get().getCurrUserId();
        newData.set("creator", createId);
        buildRegCategory(newData);
        newData.set("modifytime", new Date());
        newData.set("createtime", new Date());
    }

    /**
     * 设置标签的样式
     *
     * @param billStatus 单据状态
     */
    private void setBillStatusLabelWithColorful(String billStatus) {
        // Without a status there is nothing to draw, so the label keeps its layout.
        if (billStatus == null) {
            return;
        }
        OperationStatus status = getView().getFormShowParameter().getStatus();
        Control regStatusRemark = getView().getControl(REG_STATUS_REMARK);
        BillShowParameter billShowParameter = (BillShowParameter)getView().getFormShowParameter();
        boolean isFromWorkFlow = isFromWorkFlow(billShowParameter);
        // The coloured label is redrawn only in view mode or when the form was opened from
        // workflow, and only if the form has the lbregstatusremark control.
        if ((HRStringUtils.equals(status.name(), OperationStatus.VIEW.name()) || isFromWorkFlow)
                && regStatusRemark != null) {
            LabelAp statusLabel =
                    RegBillDrawLabelUtil.setBillStatusLabelWithColorful(REG_STATUS_REMARK, billStatus);
            // The label's metadata on the client is replaced with the one built for this status.
            getView().updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
            getView().setVisible(Boolean.TRUE, new String[]{REG_STATUS_REMARK});
        }
    }

    /**
     * 渲染转正申请结果图片
     */
    private void setImageRemark() {
        String formId = getView().getFormShowParameter().getFormId();
        // Only the self form shows the result image. An empty URL for the current regstatus hides
        // agreeregimage; otherwise the image is shown with that URL.
        if ("hdm_regselfhelpbill".equals(formId)) {
            DynamicObject dataEntity = getModel().getDataEntity();

            String trialPeriodResultImageUrl = RegDetailInfoHelper.getInstance()
                    .getTrialPeriodResultImageWeb(dataEntity.getString("regstatus"));
            if (HRStringUtils.isEmpty(trialPeriodResultImageUrl)) {
                getView().setVisible(Boolean.FALSE, new String[] {IMAGE_KEY});
            } else {
                getView().setVisible(Boolean.TRUE, new String[] {IMAGE_KEY});
                Image image = (Image)getView().getControl(IMAGE_KEY);
                image.setUrl(trialPeriodResultImageUrl);
            }
        }
    }

    private void setVisibleControl() {
        // worksum and probationtext are always made visible; on the self form the effective date
        // is also made optional.
        getView().setVisible(Boolean.TRUE, new String[] {"worksum",
                "probationtext"});

        String formId = getView().getFormShowParameter().getFormId();
        if ("hdm_regselfhelpbill".equals(formId)) {
            DateEdit effectDate = (DateEdit) getControl("b_effectivedate");
            effectDate.setMustInput(false);
        }
    }

    private void transferCustomParams(FormShowParameter from, FormShowParameter to) {
        // Copies every custom parameter by key, overwriting any matching key on the target; a null
        // map copies nothing.
        Map<String, Object> customParams = from.getCustomParams();
        if (customParams != null) {
            for (Map.Entry<String, Object> entry : customParams.entrySet()) {
                to.setCustomParam(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 设置转正类别
     *
     * @param bill 转正单
     */
    private void buildRegCategory(DynamicObject bill) {
        // Dates are compared as instants. An effective date before preactualdate gives INADVANCE,
        // an equal one gives NOMAL, and a later one leaves regcategory_id unchanged; a missing
        // date skips the step.
        Date effectDate = bill.getDate("b_effectivedate");
        Date pre = bill.getDate("preactualdate");
        if (effectDate == null || pre == null) {
            return;
        }
        if (effectDate.before(pre)) {
            bill.set("regcategory_id",
                    RegCategoryEnum.INADVANCE.getId());
        } else if (effectDate.equals(pre)) {
            bill.set("regcategory_id",
                    RegCategoryEnum.NOMAL.getId());
        }
    }

}
