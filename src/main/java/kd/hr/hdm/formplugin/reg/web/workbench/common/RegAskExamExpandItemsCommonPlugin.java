/*
 * Drives a consultation list that is filtered to one probation record, whose id arrives as the
 * custom param pkId. On initialize it limits the bill list to the newest rows for that record's
 * assignment and trial start date, and sorts them by latest modification. It also hooks two data
 * listeners: one fills blank opinions with a "not fed back" label, and the other shows the
 * withdraw button only while no opinion exists and every other operation only once one does.
 * Before any operation it re-checks the parent view's rights and cancels with a message if they
 * changed. Subclasses call unSubmitRefreshParentView after a withdraw.
 */
package kd.hr.hdm.formplugin.reg.web.workbench.common;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.common.reg.enums.RegOpinionEnum;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

/**
 * <p>转正征询列表：按反馈意见控制操作列的显示，并在权限变更时拦截操作</p>
 *
 */
public class RegAskExamExpandItemsCommonPlugin extends AbstractFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(RegAskExamExpandItemsCommonPlugin.class);
    protected static final String VIEW_REG_ASK = "viewregask";
    protected static final String REG_ASK_UN_SUBMIT = "regaskunsubmit";
    // 详情和修改共用的字段
    protected static final String VIEW_OPERATION_COLUMN = "viewoperationcolumn";
    protected static final String UN_SUBMIT_OPERATION_COLUMN = "unsubmitoperationcolumn";


    private static final String ORDER_BY = "modifytime desc";

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        FormShowParameter formShowParameter = args.getFormShowParameter();
        formShowParameter.setAppId("hpb");
    }

    @Override
    public void initialize() {
        super.initialize();
        // The listeners, filter and sort order are set in initialize, so they already apply to the
        // first load of billlistap.
        BillList billList = this.getControl("billlistap");
        this.addPackageDataListener(billList);
        this.addBeforePackageDataListener(billList);
        QFilter filter = this.getFilter();
        billList.setFilter(filter);
        billList.setOrderBy(ORDER_BY);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // A null or empty message means there is no parent view or no rights change, and the
        // operation goes on.
        String message = handleReCheckRight();
        if (HRStringUtils.isNotEmpty(message)) {
            this.getView().showConfirm(message, MessageBoxOptions.OK);
            args.setCancel(true);
        }
    }

    /**
     * <p>父页面权限变更后重新校验</p>
     *
     * @return java.lang.String
     */
    private String handleReCheckRight() {
        IFormView formView = this.getView();
        IFormView parentView = formView.getParentView();
        if (parentView != null) {
            FormShowParameter formShowParameter = parentView.getFormShowParameter();
            // A cancel-right value of 2 is checked before the data-right flag, so a message naming
            // the permission item wins when both apply.
            if (formShowParameter.getCancelRight() == 2) {
                return handleCancelRight(formShowParameter);
            }
            if (formShowParameter.isCancelDataRight()) {
                return ResManager.loadKDString("对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。",
                        "RegAskExamExpandItemsCommonPlugin_2", "hr-hdm-formplugin");
            }
        }
        return null;
    }

    /**
     * <p>按权限项返回权限变更提示</p>
     *
     * @param formShowParameter
     * @return java.lang.String
     */
    private String handleCancelRight(FormShowParameter formShowParameter) {
        FormConfig config = formShowParameter.getFormConfig();
        String formName = config.getCaption().toString();
        String permItem = formShowParameter.getPermissionItemId();
        String msg;
        // The permission item id picks the wording. Any id other than these two falls back to the
        // query-right message.
        if ("47156aff000000ac".equals(permItem)) {
            msg = String.format(ResManager.loadKDString("对不起，您的“%1$s”新增权限已发生变更，无法继续操作，请重新打开页面。",
                    "RegAskExamExpandItemsCommonPlugin_3", "hr-hdm-formplugin"), formName);
        } else if ("4715a0df000000ac".equals(permItem)) {
            msg = String.format(ResManager.loadKDString("对不起，您的“%1$s”修改权限已发生变更，无法继续操作，请重新打开页面。",
                    "RegAskExamExpandItemsCommonPlugin_4", "hr-hdm-formplugin"), formName);
        } else {
            msg = String.format(ResManager.loadKDString("对不起，您的“%1$s”查询权限已发生变更，无法继续操作，请重新打开页面。",
                    "RegAskExamExpandItemsCommonPlugin_5", "hr-hdm-formplugin"), formName);
        }
        return msg;
    }

    private void addBeforePackageDataListener(BillList billList) {
        billList.addBeforePackageDataListener(event -> {
            // Only the rows of the page being packaged are touched, and only when their opinion is
            // empty.
            DynamicObjectCollection collection = event.getPageData();
            collection.forEach(row -> {
                String opinion = row.getString("opinion");
                if (HRStringUtils.isEmpty(opinion)) {
                    row.set("opinion", ResManager.loadKDString("未反馈",
                            "RegAskExamExpandItemsCommonPlugin_0", "hr-hdm-formplugin"));
                }
            });
        });
    }

    /**
     * 添加packageListener事件：未反馈时只显示撤回，已反馈时显示撤回以外的操作
     */
    private void addPackageDataListener(BillList billList) {
        billList.addPackageDataListener(pkEvent -> {
            DynamicObject rowData = pkEvent.getRowData();
            // 反馈意见
            Object opinion = rowData.get("opinion");
            // Cells outside the two named operation columns are left unchanged.
            boolean isOperationColumn = pkEvent.getSource() instanceof ListOperationColumnDesc &&
                    Lists.newArrayList(VIEW_OPERATION_COLUMN, UN_SUBMIT_OPERATION_COLUMN).contains(((ListOperationColumnDesc) pkEvent.getSource()).getKey());
            // 如果是operationcolumn
            if (isOperationColumn) {
                // The opinion counts as empty when its number maps to no name in RegOpinionEnum.
                // For example, a row whose code has no entry shows only the withdraw button.
                boolean opinionIsEmpty = HRStringUtils.isEmpty(RegOpinionEnum.getNameByNumber(opinion.toString()));
                List<OperationColItem> operationColItems = (List<OperationColItem>) pkEvent.getFormatValue();
                for (OperationColItem operationColItem : operationColItems) {
                    String operationKey = operationColItem.getOperationKey();
                    // 撤回按钮仅在未反馈时显示,其他按钮相反
                    if (HRStringUtils.equals(REG_ASK_UN_SUBMIT, operationKey)){
                        operationColItem.setVisible(opinionIsEmpty);
                        // The continue keeps the withdraw button's visibility from being
                        // overwritten by the general rule below.
                        continue;
                    }
                    operationColItem.setVisible(!opinionIsEmpty);
                }

            }

        });
    }

    /**
     * <p>列表过滤,pkId试用期人员的Id是查看试用期人员时的条件，单据id，手动获取</p>
     *
     * @return kd.bos.orm.query.QFilter
     */
    private QFilter getFilter() {
        Long pkId = this.getPkId();
        // The isnewest condition always applies. If no probation record is found, including pkId 0
        // from a missing param, it is the only condition.
        QFilter filter = new QFilter("isnewest", "=", "1");
        DynamicObject trialPeriod = RepositoryUtils.queryById("hrpi_trialperiod", pkId);
        if (trialPeriod != null) {
            Long assignmentId = trialPeriod.getLong("assignment.id");
            filter.and(new QFilter("assignment","=",assignmentId));
            // Both the assignment and the trial start date must match. For example, an earlier
            // trial period for the same assignment is left out.
            filter.and(new QFilter("trialstartdate","=",trialPeriod.getDate("trialstartdate")));
        }
        return filter;
    }


    /**
     * <p>获取试用期记录id</p>
     *
     * @return java.lang.Long
     */
    private Long getPkId() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // A missing pkId becomes 0. A value that is not numeric makes Long.valueOf throw
        // NumberFormatException.
        Long pkId = Optional.ofNullable(customParams.get("pkId")).map(Object::toString).map(Long::valueOf).orElse(0L);
        LOGGER.info("pkId:{}", pkId);
        return pkId;
    }



    /**
     * <p>转正申请撤回后刷新上游的页面</p>
     *
     * @param operationResult
     */
    protected void unSubmitRefreshParentView(OperationResult operationResult) {
        // A null result returns before any refresh or notification.
        if (operationResult == null) {
            return;
        }
        IFormView formView = this.getView();
        IFormView parentView = formView.getParentView();
        String message = getOperationMessage(operationResult, ResManager.loadKDString("撤回成功",
                "RegAskExamExpandItemsCommonPlugin_1", "hr-hdm-formplugin"));
        // The parent list is refreshed whether or not the operation succeeded.
        BillList billListAp = parentView.getControl("billlistap");
        billListAp.refresh();
        if (operationResult.isSuccess()) {
            formView.showSuccessNotification(message);
        } else {
            // On failure the result's own message display is turned off, and the message appears
            // once, as an error on the parent view.
            operationResult.setShowMessage(false);
            parentView.showErrorNotification(message);
        }
        // 撤销时应当将该部分的页面刷新了
        formView.sendFormAction(parentView);
        formView.invokeOperation("refresh");
    }

    private String getOperationMessage(OperationResult operationResult, String successMessage) {
        if (operationResult != null && !operationResult.isSuccess()) {
            List<IOperateInfo> validateErrors = operationResult.getAllErrorOrValidateInfo();
            // On failure, the first error or validation message wins over the result's general
            // message. For example, with two validation errors only the first is shown.
            if (validateErrors.size() > 0) {
                return validateErrors.get(0).getMessage();
            }
            return operationResult.getMessage();
        }
        return successMessage;
    }

}
