/*
 * Drives the regularization application list. It pins the avatar and name columns, fills blank
 * avatars with the picture field's default image, joins the probation length with its unit, and
 * keeps only rows whose mid is 0. Row links and bill opening go to hdm_regselfhelp_supply when
 * regbilltype matches RegBillTypeEnum.EMP, and to hdm_regbasebill otherwise. Operations are gated
 * in beforeDoOperation and followed up in afterDoOperation. The wfremind and rollback flows finish
 * in closedCallBack, which reads the data a child dialog returned and runs the real operation with
 * that text as an option variable.
 */
package kd.hr.hdm.formplugin.reg.web.applybill;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.hr.hdm.business.domain.reg.repository.RegBaseBillRepository;
import kd.hr.hdm.common.reg.constants.ProbationKeyEventConstants;
import kd.hr.hdm.common.reg.util.RegDirectUtil;
import kd.sdk.hr.hdm.common.enums.reg.RegBillTypeEnum;

/**
 * 转正申请主数据列表
 */
public final class RegularApplySourceList extends HRCoreBaseBillList {

    private static final Log LOGGER = LogFactory.getLog(RegularApplySourceList.class);

    @Override
    public void setEnableCustomSum(EnableCustomSumEvent args) {
        super.setEnableCustomSum(args);
        // This is set after super, so custom summing stays off whatever the base list decided.
        args.setEnableCustomSum(false);
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // super is not called here; the only column change is pinning the columns returned by
        // initDefaultFixedColumnList.
        List<String> fixedColumnList = initDefaultFixedColumnList();
        fixedColumnList.forEach(column -> args.getListColumn(column).setFixed(true));
    }

    @Override
    public void beforeBindData(EventObject e) {
        // This runs on every bind, so the donothing_retry button is always visible;
        // super.beforeBindData is not called.
        this.getView().setVisible(Boolean.TRUE, "donothing_retry");
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        BillShowParameter parameter = e.getParameter();
        // Only the regbilltype field of the bill being opened is loaded, looked up by the
        // parameter's primary key. A missing bill, or any type other than EMP's status, keeps the
        // form id the list already chose.
        DynamicObject bill = RegBaseBillRepository.getInstance().queryOne("regbilltype",
            new QFilter[] { new QFilter("id", "=", parameter.getPkId()) });
        if ((bill != null) && StringUtils.equals(RegBillTypeEnum.EMP.getStatus(), bill.getString("regbilltype"))) {
            parameter.setFormId("hdm_regselfhelp_supply");
        }

        // 设置界面名称
        if(parameter.getStatus().equals(OperationStatus.ADDNEW)){
            parameter.setCaption(ResManager.loadKDString("新增转正申请","RegularApplySourceList_10", "hr-hdm-formplugin"));
        }
    }

    /**
     * 初始化固定列
     * @return 固定列数组
     */
    protected List<String> initDefaultFixedColumnList() {
        // The keys use the bb_em_tid reference path, so they must match the list column keys for
        // beforeCreateListColumns to find them.
        List<String> fixedColumnList = new ArrayList<>();

        fixedColumnList.add("bb_em_tid.headsculpture");
        fixedColumnList.add("bb_em_tid.name");
        return fixedColumnList;
    }
    @Override
    public void beforePackageData(BeforePackageDataEvent e) {

        // Runs on the current page's rows before column formatting. Any bb_em_tid person with a
        // blank headsculpture gets the picture property's default image key written into the
        // loaded data.
        DynamicObjectCollection collection = e.getPageData();
        collection.forEach((temp) -> {
            if (temp.containsProperty("bb_em_tid")) {
                DynamicObject person = temp.getDynamicObject("bb_em_tid");
                if (person != null && StringUtils.isEmpty(person.getString("headsculpture"))) {
                    RefEntityType type = (RefEntityType)person.getDataEntityType();
                    PictureProp prop = (PictureProp)type.findProperty("headsculpture");
                    person.set("headsculpture", prop.getDefaultImgKey());
                }
            }
        });
    }


    @Override
    public void packageData(PackageDataEvent event) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) event.getSource();
        String key = columnDesc.getKey();
        // Only the probation column is reformatted; every other column keeps its default display.
        switch (key){
            case "probation":
                String periodUnit = event.getRowData().getString("probationunit");
                String periodUnitName = RegDirectUtil.getProbationUnit(periodUnit);
                String probation = event.getRowData().getString("probation");
                // The number and the unit name are joined with no separator, e.g. probation 3 with
                // unit name U shows as 3U.
                event.setFormatValue(probation + periodUnitName);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey){
            case "unsubmit":
                Object[] primaryKeyValues = getSelectedRows().getPrimaryKeyValues();
                // A batch unsubmit is capped at 100 bills: 100 selected rows proceed, while 101
                // cancel the operation with an error.
                if (primaryKeyValues.length > 100) {
                    args.setCancel(true);
                    getView().showErrorNotification(ResManager.loadKDString("单据撤销最多可选100条。","RegularApplySourceList_16", "hr-hdm-formplugin"));
                    return;
                }
                break;
            case "wfremind":
                ListSelectedRowCollection rows = ((IListView) getView()).getSelectedRows();

                // 判断选中行
                if (!checkSelectedOne(rows, getView())) {
                    args.setCancel(true);
                    return;
                }

                // The single selected bill's key is passed, together with the operation, to
                // RegPageUtils.showRemindView.
                String pkIdStr = rows.get(0).getPrimaryKeyValue().toString();
                RegPageUtils.showRemindView(this,args,operate,pkIdStr);
                break;
            case "rollbackvalidate":
                IListView listview = ((IListView) getView());
                ListSelectedRowCollection selectedRows = listview.getSelectedRows();
                // No selection or a single row lets rollbackvalidate run. Two or more rows cancel
                // it with an error.
                if (!HRCollUtil.isNotEmpty(selectedRows) || selectedRows.size() <= 1) {
                    break;
                }
                String msg = ResManager.loadKDString("为防止误操作，撤回不支持批量操作","RegularApplySourceList_0", "hr-hdm-formplugin");
                getView().showErrorNotification(msg);
                args.setCancel(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        // Follow-up steps run only after a successful operation; a null or failed result does
        // nothing here.
        if (null != operationResult && operationResult.isSuccess()) {
            switch (args.getOperateKey()) {
                case "new":
                    // Opens a fresh hdm_regbasebill in a new main tab, passing regbilltype 2
                    // through showPage.
                    showPage("hdm_regbasebill",ResManager.loadKDString("新增转正申请","RegularApplySourceList_6", "hr-hdm-formplugin"), "2");
                    break;
                case "submit":
                case "donothing_retry":
                    // Reloads the list so the rows show the state the operation left.
                    this.getView().invokeOperation("refresh");
                    break;
                case "rollbackvalidate":
                    FormShowParameter formShowParameter = new FormShowParameter();
                    formShowParameter.setFormId("hdm_regrollbackconfirm");
                    formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                    // The confirm dialog closes back with action id rollback, and closedCallBack
                    // then starts the rollback operation with the returned reason.
                    formShowParameter.setCloseCallBack(new CloseCallBack(this, "rollback"));
                    this.getView().showForm(formShowParameter);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns true only when exactly one row is selected. A null or empty collection shows the
     * not-selected tip; two or more rows show the multi-row tip with the count. Both cases return
     * false.
     */
    private static boolean checkSelectedOne(ListSelectedRowCollection rows,IFormView formView) {
        // 判断选中行
        StandardTips tips = StandardTips.view(formView);
        if ((null == rows) || rows.isEmpty()) {
            tips.notSelectRow();
            return false;
        } else if (rows.size() > 1) {
            tips.selectMultiRow(rows.size());
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        // Routes by the action id set on the child dialog's CloseCallBack: wfremind goes to
        // invokeWfRemind, rollback runs the rollback operation, and other ids are ignored.
        String actionId = event.getActionId();
        if(HRStringUtils.equals(actionId,"wfremind")){
            invokeWfRemind(event);
        }else if(HRStringUtils.equals(actionId,"rollback")) {
            Object returnData = event.getReturnData();
            if(returnData != null){
                OperateOption operateOption = OperateOption.create();
                // The default reason is a single space. A String return is used as is, and any
                // other non-empty object goes through toString. An empty non-String value keeps
                // the space.
                String termReason = " ";
                if (returnData instanceof String) {
                    termReason = (String) returnData;
                } else if (!HRObjectUtils.isEmpty(returnData)) {
                    termReason = returnData.toString();
                }
                operateOption.setVariableValue("termreason", termReason);
                // termreason and currbizappid travel to the rollback operation as option
                // variables; the app id comes from this list's own show parameter.
                operateOption.setVariableValue("currbizappid", getView().getFormShowParameter().getAppId());
                this.getView().invokeOperation("rollback", operateOption);
            }
        }
    }

    /**
     * 调用流程催办
     *
     * @param event 窗口关闭回调事件类
     */
    private void invokeWfRemind(ClosedCallBackEvent event) {
        Object returnData = event.getReturnData();
        // With empty or null return data, no reminder is sent and no message is shown.
        if (!HRObjectUtils.isEmpty(returnData)) {
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("remindreason", returnData.toString());

            operateOption.setVariableValue("currbizappid", getView().getFormShowParameter().getAppId());


            // 获取选中单据行ID
            ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();

            // Uses the first selected row, relying on the selection still being the single row
            // checked in beforeDoOperation.
            Object pkValue = rows.get(0).getPrimaryKeyValue();
            // Runs wfremind locally against the list's bill form id for that one key, then reads
            // the OperationResult right away to report back.
            OperationResult operationResult = new OperationServiceImpl().localInvokeOperation("wfremind",
                ((IListView) this.getView()).getBillFormId(), new Object[] {pkValue}, operateOption);
            if (operationResult.isSuccess()) {
                this.getView().showSuccessNotification(ResManager.loadKDString("催办成功","RegularApplySourceList_17", "hr-hdm-formplugin"));
            }else {
                // On failure, every error of every validation result is shown as its own
                // notification; e.g. two results with two errors each give four notifications.
                List<ValidateResult> validateErrors = operationResult.getValidateResult().getValidateErrors();
                for (ValidateResult validateError : validateErrors) {
                    List<OperateErrorInfo> allErrorInfo = validateError.getAllErrorInfo();
                    for (OperateErrorInfo operateErrorInfo : allErrorInfo) {
                        this.getView().showErrorNotification(operateErrorInfo.getMessage());
                    }
                }
            }
        }
    }

    private void showPage(String pageKey, String caption, String billType) {
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId(pageKey);
        billShowParameter.setCaption(caption);

        //设置参数转正类型
        billShowParameter.setCustomParam("regbilltype", billType);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(billShowParameter);
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);

        // 过滤批量转正引入的单据
        QFilter batchRegFilter = new QFilter("mid", "=", 0L);
        // This is added to the filters super.setFilter already produced, so it narrows the list
        // further to rows whose mid equals 0.
        setFilterEvent.getQFilters().add(batchRegFilter);

    }

    @Override
    public void afterExportFile(ExportFileEvent e) {
        // The MMdd pattern gives the current month and day as four digits, which fill the %s of
        // the localized file name template.
        String format = HRDateTimeUtils.format(new Date(),"MMdd");
        e.setFileName(ResManager.loadKDString("导出列表_转正申请单_%s","RegularApplySourceList_7", "hr-hdm-formplugin", format));
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancels the default link handling so the bill opens in the form chosen below.
        args.setCancel(true);
        BillList billList = (BillList) args.getHyperLinkClickEvent().getSource();
        BillShowParameter billShowParameter = new BillShowParameter();
        Object primaryKey = getFocusRowPkId();
        DynamicObject currentBill = RegBaseBillRepository.getInstance().queryOne(primaryKey);
        String billType = currentBill.getString("regbilltype");
        // The bill type picks the form the same way as in beforeShowBill: EMP's status opens
        // hdm_regselfhelp_supply, and any other value opens hdm_regbasebill.
        if (RegBillTypeEnum.EMP.getStatus().equals(billType)) {
            billShowParameter.setFormId("hdm_regselfhelp_supply");
        } else {
            billShowParameter.setFormId("hdm_regbasebill");
        }
        // isvisible and list are custom parameters for the opened bill form; the primary key shown
        // comes from the BillList's focused row.
        billShowParameter.setCustomParam("isvisible", ProbationKeyEventConstants.INVISIBLE);
        billShowParameter.setPkId(billList.getFocusRowPkId());
        billShowParameter.setCustomParam("list", "list");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        this.getView().showForm(billShowParameter);
    }
}
