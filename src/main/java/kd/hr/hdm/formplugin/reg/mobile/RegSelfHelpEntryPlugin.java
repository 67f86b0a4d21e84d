/*
 * Entry page for an employee's mobile self-service regularization request. preOpenForm runs first:
 * it checks the license, then looks up the employee's latest bill, then checks the "add"
 * permission or the "query" permission, and throws KDBizException to stop the page opening.
 * beforeBindData then runs the same bill lookup on its own and sends the user to one of three
 * places: a new bill, the existing bill in view mode, or a status page (quit, regular, reging,
 * quiting). Both methods resolve the app id the same way: a non-empty "hraiaShowAppId" custom
 * parameter wins over the show parameter's app id, and "hssc" is used if both are empty.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.reg.service.helper.RegPeronalBillHelper;
import kd.hr.hdm.business.domain.reg.repository.RegBaseBillRepository;
import kd.hr.hdm.business.domain.reg.service.bill.IPersonAboutService;
import kd.hr.hdm.business.domain.utils.PageLayoutConvertUtil;
import kd.hr.hdm.business.domain.utils.PermissionValidateUtil;
import kd.hr.hpfs.business.application.service.cert.HRCertValidateServiceHelper;
import kd.sdk.hr.hdm.common.enums.reg.RegBillStatusEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegBillTypeEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegBusinessStatusEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegCategoryEnum;

import org.apache.commons.lang.StringUtils;

/**
 * @Description 员工转正自助入口页
 */
public final class RegSelfHelpEntryPlugin extends AbstractFormPlugin {
    /**
     * Fallback app id used when neither the show parameter nor the "hraiaShowAppId" custom
     * parameter gives one.
     */
    private static final String HSSC_APP_ID = "hssc";
    /**
     * Key under which the resolved app id reaches the opened bill form; the fallback value is
     * included.
     */
    private static final String CHECK_RIGHT_APP_ID = "checkRightAppId";
    /**
     * 日志
     **/
    private static final Log LOGGER = LogFactory.getLog(RegSelfHelpEntryPlugin.class);

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        MobileFormShowParameter parameter = (MobileFormShowParameter)args.getSource();
        parameter.setCaption(ResManager.loadKDString("转正申请", "RegSelfHelpEntryPlugin_1", "hr-hdm-formplugin", new Object[0]));

        // 查询当前员工是否存在未结束的转正申请单，存在则校验查询权限，否则校验新增权限
        Long employee = RegPeronalBillHelper.getInstance().queryEmployeeByCurrentUser();
        // The Long is unboxed into licenseValidate's long parameter, so the employee id must be
        // non-null here.
        licenseValidate(employee);
        // Returns null when there is no bill and also when the latest bill counts as finished, so
        // both cases check the "add" permission.
        DynamicObject regBill = getRegBillByPersonId(employee);
        //权限校验
        String permItemId = "47156aff000000ac";
        String errorMessage = ResManager.loadKDString("无“员工转正申请单”的“新增”权限，请联系管理员。", "RegSelfHelpEntryPlugin_3", "hr-hdm-formplugin", new Object[0]);
        if (regBill != null) {
            permItemId = "47150e89000000ac";
            errorMessage = ResManager.loadKDString("无“员工转正申请单”的“查询”权限，请联系管理员。", "RegSelfHelpEntryPlugin_4", "hr-hdm-formplugin", new Object[0]);
        }
        String appId = parameter.getAppId();
        Object showAppId = parameter.getCustomParam("hraiaShowAppId");
        // Only a non-empty String custom parameter overrides the app id; any other type is
        // ignored.
        if (showAppId instanceof String
            && !HRStringUtils.isEmpty((String)showAppId)) {
            appId = (String)showAppId;
        }
        if (HRStringUtils.isEmpty(appId)) {
            appId = HSSC_APP_ID;
        }
        this.checkPermission(permItemId, errorMessage, appId);
    }

    /**
     * 许可校验
     *
     * @param employee 员工
     */
    private void licenseValidate(long employee) {
        String businessType = ResManager.loadKDString("转正", "RegSelfHelpEntryPlugin_5", "hr-hdm-formplugin", new Object[0]);
        // A non-empty message means the license check failed, and it becomes the exception text
        // shown to the user.
        String validMsg = HRCertValidateServiceHelper.getLicenseMsg(employee, businessType);
        if (!HRStringUtils.isEmpty(validMsg)) {
            throw new KDBizException(validMsg);
        }
    }

    /**
     * 权限校验
     *
     * @param permItemId   权限点标识
     * @param errorMessage 权限提示
     * @param appId        自助应用id
     */
    private void checkPermission(String permItemId, String errorMessage, String appId) {
        // Permission is checked on the entity "hdm_regselfhelpbill" inside the resolved app.
        boolean isPermission = PermissionValidateUtil.checkPermission(appId, "hdm_regselfhelpbill", permItemId);
        if (!isPermission) {
            throw new KDBizException(errorMessage);
        }
    }

    /**
     * 获取转正单据
     *
     * @param employee 员工
     * @return DynamicObject
     */
    private DynamicObject getRegBillByPersonId(Long employee) {
        // The "in" filter matches the single employee id; sorting by createtime desc makes
        // queryOne return the newest bill.
        QFilter employeeFilter = new QFilter("bb_em_tid", "in", employee);
        DynamicObject regBill = RegBaseBillRepository.getInstance().queryOne(
            "id,regbilltype,billstatus,regcategory_id,isviewflow,regstatus", new QFilter[]{employeeFilter}, "createtime desc");
        if (regBill != null) {
            String billStatus = regBill.getString("billstatus");
            Long regCategory = (Long)regBill.get("regcategory_id");
            boolean supportRemakeBill = this.supportRemakeBill(billStatus);
            boolean delayRegAndApprovePassed = this.delayRegAndApprovePassed(billStatus, regCategory);
            // Rejected, abandoned or approved bills are treated as finished, so the caller sees
            // null.
            if (supportRemakeBill || delayRegAndApprovePassed) {
                return null;
            }
        }
        return regBill;
    }

    /**
     * 打开转正单据或者无转正单据打开新增页面
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView view = this.getView();
        // 当前用户关联的员工id
        Long employeeId = RegPeronalBillHelper.getInstance().queryEmployeeByCurrentUser();

        // Repeats the lookup from preOpenForm but also loads billno and the other fields needed
        // for routing.
        QFilter employeeFilter = new QFilter("bb_em_tid", "in", employeeId);
        DynamicObject bill = RegBaseBillRepository.getInstance().queryOne(
            "id,billno,bb_em_tid,bb_a_tid,regbilltype,billstatus,regcategory_id,isviewflow,regstatus", new QFilter[]{employeeFilter}, "createtime desc");
        // 传递appId
        Map<String, Object> customParam = new HashMap<>();
        String appId = this.getView().getFormShowParameter().getAppId();
        Object showAppId = this.getView().getFormShowParameter().getCustomParam("hraiaShowAppId");
        if (showAppId instanceof String
            && !HRStringUtils.isEmpty((String)showAppId)) {
            appId = (String)showAppId;
            // Unlike preOpenForm, the override is forwarded so that every target page receives it;
            // the "hssc" fallback is not forwarded this way.
            customParam.put("hraiaShowAppId", appId);
        }
        if (HRStringUtils.isEmpty(appId)) {
            appId = HSSC_APP_ID;
        }
        LOGGER.info("RegSelfHelpEntryPlugin.beforeBindData , appId:{}", appId);

        // The employee id is passed to every page opened below, through customParam.
        customParam.put("employee", employeeId);
        MobileBillShowParameter showParameter = new MobileBillShowParameter();
        showParameter.setFormId("hdm_regselfhelpbill_mob");
        // 转换页面pageId 为手机自助server pageId
        PageLayoutConvertUtil.convert(showParameter, "hdm_regbasebill", "selfmob");
        // Every target page opens inside this page's "content" container instead of as a separate
        // page.
        showParameter.getOpenStyle().setTargetKey("content");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getCustomParams().putAll(customParam);
        // Set after putAll, so this key always carries the resolved app id even when customParam
        // lacks one.
        showParameter.setCustomParam(CHECK_RIGHT_APP_ID, appId);
        if (!Objects.isNull(bill)) {
            String billType = bill.getString("regbilltype");
            String billStatus = bill.getString("billstatus");
            Long regCategory = (Long)bill.get("regcategory_id");
            // 是否支持重办
            boolean supportRemakeBill = this.supportRemakeBill(billStatus);
            // A finished bill is handled like having no bill: non-probation employees are
            // redirected, employees who are quitting see the quiting page, and everyone else gets
            // a bill form with no pkId set.
            if (supportRemakeBill) {
                if (this.executeForNoneProbation(employeeId, customParam)) {
                    return;
                }
                // 当前员工存在离职中流程时跳转离职中页面
                if (bill != null && IPersonAboutService.getInstance().isExistQuiting(bill)) {
                    this.switchToNewForm("hdm_quiting_view", customParam);
                    return;
                }
                // No pkId is set, so the existing bill is not loaded into this form.
                view.showForm(showParameter);
                return;
            }

            // 延迟转正且审批通过时打开新单据
            boolean delayRegAndApprovePassed = this.delayRegAndApprovePassed(billStatus, regCategory);
            if (delayRegAndApprovePassed) {
                view.showForm(showParameter);
                return;
            }

            boolean isViewFlow = bill.getBoolean("isviewflow");
            // The condition reduces to "EMP bill type or isviewflow true"; either opens the
            // existing bill read-only.
            if (StringUtils.equals(RegBillTypeEnum.EMP.getStatus(), billType) || (!StringUtils.equals(RegBillTypeEnum.EMP.getStatus(), billType) && isViewFlow)) {
                showParameter.setPkId(bill.get("id"));
                showParameter.setBillStatus(BillOperationStatus.VIEW);
                view.showForm(showParameter);
            } else {
                // Bills that cannot be viewed show a status page instead: ALREADY_REGED goes to
                // the regular page, any other regstatus to the reging page.
                if (RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(bill.getString("regstatus"))) {
                    this.switchToNewForm("hdm_regular_view", customParam);
                } else {
                    this.switchToNewForm("hdm_reging_view", customParam);
                }
            }

        } else {
            // With no bill, non-probation employees are still redirected before a new bill form
            // opens.
            if (this.executeForNoneProbation(employeeId, customParam)) {
                return;
            }
            // 当前员工存在离职中流程时跳转离职中页面
            if (bill != null && IPersonAboutService.getInstance().isExistQuiting(bill)) {
                this.switchToNewForm("hdm_quiting_view", customParam);
                return;
            }
            view.showForm(showParameter);
        }
    }

    /**
     * 延迟转正且审批通过
     */
    private boolean delayRegAndApprovePassed(String billStatus, Long regCategory) {
        // True only for the POSTPHONE category together with APPROVEPASSED status; a postponed
        // bill still being approved yields false.
        return RegCategoryEnum.POSTPHONE.getId().equals(regCategory) && StringUtils.equals(RegBillStatusEnum.APPROVEPASSED.getCode(), billStatus);
    }

    /**
     * 审批驳回、作废、审批通过时支持重办
     */
    private boolean supportRemakeBill(String billStatus) {
        // Comparison uses StringUtils.equals, so a null billStatus matches none of the three codes
        // and returns false.
        return StringUtils.equals(RegBillStatusEnum.APPROVEREJECTED.getCode(), billStatus) || StringUtils.equals(RegBillStatusEnum.ABANDONED.getCode(), billStatus)
            || StringUtils.equals(RegBillStatusEnum.APPROVEPASSED.getCode(), billStatus);
    }

    /**
     * 非试用期员工跳转已离职或已转正页面
     *
     * @return 是否已跳转
     */
    private boolean executeForNoneProbation(Long employeeId, Map<String, Object> customParam) {
        // Both lookups take a one-element list and return maps keyed by employee id; a missing key
        // gives null from get.
        Map<Long, DynamicObject> trialPeriodMap = IPersonAboutService.getInstance().getTrialPeriodByEmpId(Collections.singletonList(employeeId));
        Map<Long, DynamicObject> labStatusByEmpId =
                IPersonAboutService.getInstance().getEmpEntRelByEmpId(Collections.singletonList(employeeId));
        boolean isTrial = IPersonAboutService.getInstance().isTrialPeriod(employeeId);
        DynamicObject trialPeriod = trialPeriodMap.get(employeeId);
        // The employee stays on the regularization flow only when a trial-period record exists and
        // isTrialPeriod also returns true.
        if (trialPeriod != null && isTrial) {
            return false;
        }
        // Any other employee is redirected according to employment relation: quit goes to the quit
        // page, otherwise the regular page; returning true tells the caller to stop routing.
        if (IPersonAboutService.getInstance().isQuit(labStatusByEmpId.get(employeeId))) {
            this.switchToNewForm("hdm_quit_view", customParam);
        } else {
            this.switchToNewForm("hdm_regular_view", customParam);
        }
        return true;
    }

    /**
     * 跳转新手机页面
     *
     * @param formId  页面标识
     * @param message 自定义参数
     */
    private void switchToNewForm(String formId, Map<String, Object> message) {
        // Status pages get only the forwarded map and, unlike the bill form, no checkRightAppId
        // entry.
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getCustomParams().putAll(message);
        showParameter.getOpenStyle().setTargetKey("content");
        this.getView().showForm(showParameter);
    }

}
