/*
 * Entry page for the my-transfer function that never stays open. Before it opens, preOpenForm
 * decides how the employee's transfer bill should be shown and stores that choice in the page's
 * custom params. beforeBindData then opens the real bill or list and closes itself. The employee
 * comes from the primary assignment, and a license check and a permission check run first,
 * throwing KDBizException to stop the page. The outcome is a new bill when the employee has none,
 * a read-only view of the newest bill for open statuses, and the bill list otherwise.
 */
package kd.hr.hdm.formplugin.transfer.web.mytransfer;

import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.transfer.service.IMyTransferNewValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.utils.PermissionValidateUtil;
import kd.hr.hpfs.business.application.service.cert.HRCertValidateServiceHelper;
import kd.hr.hpfs.business.application.service.config.IFunctionVersionApplicationService;

/**
 * @description 我要调动，跳转页面
 */
public final class MyTransferJumpPlugin extends AbstractFormPlugin {

    private static final Log LOG = LogFactory.getLog(MyTransferJumpPlugin.class);

    /**
     * 常量
     */
    private static final String HSSC_APP_ID = "hssc";
    /**
     * Key of the custom param naming the app that permission checks run under. When the caller
     * leaves it empty, both preOpenForm and beforeBindData fall back to hssc.
     */
    private static final String CHECK_RIGHT_APP_ID = "checkRightAppId";
    /**
     * OPEN_TYPE, PK_ID and LIST are the custom param keys and value that carry the decision from
     * preOpenForm to beforeBindData and on to the opened form or list.
     */
    public static final String OPEN_TYPE = "openType";
    public static final String PK_ID = "pkId";
    public static final String LIST = "list";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);

        DynamicObject primaryAssignment = IMyTransferNewValidatorService.getInstance().getPrimaryAssignment();
        long employeeId = primaryAssignment.getLong("employee.id");
        // 许可校验
        licenseValidate(employeeId);
        // 查询当前登录人我要调动单
        DynamicObject[] myTransferBills = ITransferBillService.getInstance().getMyTransferBills(employeeId);
        Map<String, Object> customParam = new HashMap<>(16);
        // 动态获取打开新的子页面的标题
        String caption = ResManager.loadKDString("新增调动申请", "MyTransferJumpPlugin_2", "hr-hdm-formplugin", new Object[0]);
        // 获取调用来源
        String checkRightAppId = (String) e.getFormShowParameter().getCustomParam(CHECK_RIGHT_APP_ID);
        checkRightAppId = HRStringUtils.isEmpty(checkRightAppId) ? HSSC_APP_ID : checkRightAppId;
        customParam.put(CHECK_RIGHT_APP_ID, checkRightAppId);
        // 无历史调动单时打开新增界面
        if (myTransferBills == null || myTransferBills.length < 1) {
            LOG.info("myTransferBills is null");
            // 校验 hdm_mytransferbill 新增权限
            checkPermission("47156aff000000ac", checkRightAppId);
            // 新增界面，直接new
            IMyTransferNewValidatorService.getInstance().inProcessByHrValidate().test(employeeId);
            customParam.put(OPEN_TYPE, OperationStatus.ADDNEW);
        } else {
            // 校验 hdm_mytransferbill 查询权限
            checkPermission("47150e89000000ac", checkRightAppId);
            // 取创建时间最新的调动单
            DynamicObject bill = Arrays.stream(myTransferBills).max(Comparator.comparing(o -> o.getDate("createtime"))).get();
            String billStatus = bill.getString("billstatus");
            // 保存/待重新提交/待提交/审批中，或审核通过且调动状态为4的单据直接打开查看
            if ("A".equals(billStatus) || "G".equals(billStatus)
                    || "B".equals(billStatus) || "D".equals(billStatus)
                    || ("C".equals(billStatus) && "4".equals(bill.getString("transferstatus")))) {
                LOG.info("opentype is view : ");
                customParam.put(PK_ID, bill.getPkValue());
                customParam.put(OPEN_TYPE, OperationStatus.VIEW);
                caption = String.format(ResManager.loadKDString("%s的调动申请", "MyTransferJumpPlugin_4", "hr-hdm-formplugin", new Object[0])
                        , primaryAssignment.getString("employee.name"));
            } else {
                LOG.info("opentype  is list");
                // 其余状态跳转列表
                caption = ResManager.loadKDString("我的调动申请列表", "MyTransferJumpPlugin_3", "hr-hdm-formplugin", new Object[0]);
                customParam.put(OPEN_TYPE, LIST);
            }

        }
        // The employee id and caption are set on every path, so the target always receives them
        // along with openType and checkRightAppId.
        customParam.put("employee", employeeId);
        e.getFormShowParameter().setCaption(caption);
        e.getFormShowParameter().setCustomParams(customParam);
    }

    /**
     * 许可校验
     */
    private void licenseValidate(long empId) {
        // 许可校验
        String validMsg = HRCertValidateServiceHelper.getLicenseMsg(empId, null);
        // Any non-empty license message counts as failure. The user sees a fixed message, not the
        // text that came back.
        if (!HRStringUtils.isEmpty(validMsg)) {
            String customErrorMsg = ResManager.loadKDString("许可校验异常，请联系管理员。", "MyTransferJumpPlugin_10", "hr-hdm-formplugin", new Object[0]);
            throw new KDBizException(customErrorMsg);
        }
    }

    /**
     * 权限校验
     */
    private void checkPermission(String permItemId, String checkRightAppId) {
        boolean isPermission = PermissionValidateUtil
                .checkPermission(checkRightAppId, "hdm_mytransferbill", permItemId);
        // Only the two known item ids raise an error; a denied check for any other id returns
        // quietly.
        if (!isPermission) {
            // 无我要调动新增权限
            if ("47156aff000000ac".equals(permItemId)) {
                throw new KDBizException(ResManager.loadKDString("无“我要调动”的“新增”权限，请联系管理员。", "MyTransferJumpPlugin_9", "hr-hdm-formplugin", new Object[0]));
            }
            // 无我要调动查询权限
            if ("47150e89000000ac".equals(permItemId)) {
                throw new KDBizException(ResManager.loadKDString("无“我要调动”的“查询”权限，请联系管理员。", "MyTransferJumpPlugin_8", "hr-hdm-formplugin", new Object[0]));
            }
        }
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);

        // 获取调用来源
        String checkRightAppId = (String) getView().getFormShowParameter().getCustomParam(CHECK_RIGHT_APP_ID);
        // Same fallback as in preOpenForm, so the target always gets a non-empty checkRightAppId.
        checkRightAppId = HRStringUtils.isEmpty(checkRightAppId) ? HSSC_APP_ID : checkRightAppId;

        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Object openType = customParams.get(OPEN_TYPE);
        BillShowParameter showParameter = new BillShowParameter();
        // A mobile caller gets the mobile bill form, floating. A desktop caller gets whichever
        // page IFunctionVersionApplicationService names for the apply function, in a new main tab.
        boolean isMobile = this.getView().getFormShowParameter() instanceof MobileBillShowParameter;
        if (isMobile) {
            showParameter = new MobileBillShowParameter();
            showParameter.setFormId("hdm_mytransferbill_mob");
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
        } else {
            String targetPage = IFunctionVersionApplicationService.getInstance().getTargetPage("hdm_transferapply", "hdm_mytransferbill", "self");
            showParameter.setFormId(targetPage);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        }
        // The whole custom param map is handed on, so the target sees openType, employee and, in
        // the view case, pkId.
        showParameter.setCustomParams(customParams);
        showParameter.setCustomParam(CHECK_RIGHT_APP_ID, checkRightAppId);
        showParameter.setCaption(formShowParameter.getCaption());
        showParameter.setCloseCallBack(new CloseCallBack(this, "hdm_mytransferbill"));
        // openType is compared with the enum's name, so only the VIEW case sets a status and
        // primary key here. Any other value that is not "list", the add-new case included, opens
        // the bill with no status set by this code.
        if (Objects.equals(openType, OperationStatus.VIEW.name())) {
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setPkId(customParams.get(PK_ID));
        } else if (Objects.equals(openType, LIST)) {
            this.switchToBillList(customParams, isMobile);
            // The list path opens its own form and closes this page, so it returns before the bill
            // would be shown.
            return;
        }

        LOG.info("showParameter status is " + (null == showParameter.getStatus() ? "" : showParameter.getStatus().getValue()));
        getView().showForm(showParameter);
        getView().close();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Closes this page when the bill or list opened with the hdm_mytransferbill callback is
        // closed.
        if ("hdm_mytransferbill".equals(actionId)) {
            getView().close();
        }
    }

    /**
     * 切换到单据列表
     */
    private void switchToBillList(Map<String, Object> customParam, boolean isMobile) {
        ListShowParameter listShowParameter;
        if (isMobile) {
            listShowParameter = new MobileListShowParameter();
            listShowParameter.setFormId("bos_moblist");
            listShowParameter.getOpenStyle().setShowType(ShowType.Floating);
        } else {
            listShowParameter = new ListShowParameter();
            listShowParameter.setFormId("bos_list");
            listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        }
        listShowParameter.setBillFormId("hdm_mytransferbill");
        // requestBeforeClose is passed as a client param. The list gets the same custom params and
        // close callback as the bill path, with hdm_mytransferbill as the bill form it lists.
        listShowParameter.setClientParam("requestBeforeClose", Boolean.TRUE);
        listShowParameter.getCustomParams().putAll(customParam);
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "hdm_mytransferbill"));
        IFormView formView = this.getView();
        formView.showForm(listShowParameter);
        formView.close();
    }
}
