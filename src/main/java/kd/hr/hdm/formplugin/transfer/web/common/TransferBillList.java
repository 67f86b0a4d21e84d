/*
 * Customizes the transfer bill list. It sorts rows by latest change, limits the change-reason
 * filter to one change event, pins the photo and name columns, and gives an empty photo a default
 * image. beforeDoOperation checks the selection for each operation key and often cancels the
 * operation so it can open a modal form instead. That form's close callback, handled in
 * closedCallBack, then invokes the same or a follow-up operation with option variables.
 * afterDoOperation refreshes the list or opens follow-up dialogs once an operation returns a
 * result. The only state shared between these steps is the list's current selection and the form's
 * show parameters: menu flag, app id and bill form id.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.SerializationUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.hr.hdm.common.util.HdmFormViewUtil;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

/**
 * List plugin that ties the list's filter, column and operation events to the transfer modal forms
 * and their close callbacks.
 */
public final class TransferBillList extends HRCoreBaseBillList {

    private static final Log LOGGER = LogFactory.getLog(TransferBillList.class);
    private static final String LOCKSIMBLE = "TransferInfoChangeAndConfirm";

    @Override
    public void setFilter(SetFilterEvent arg) {
        // Sorts newest-modified rows first by replacing whatever order the event carried; the
        // filters themselves are not touched.
        String orderBy = "modifytime desc";
        arg.setOrderBy(orderBy);
    }

    /**
     * 变动原因按所属变动事件过滤
     */
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        String fieldName = args.getFieldName();
        // This is a prefix match, so every filter field whose key starts with affaction is
        // restricted, not only one exact key.
        if (fieldName.startsWith("affaction")) {
            // Passed to the F7 lookup as a custom parameter alongside the filter below.
            args.getCustomParams().put("businessvalue", "1");
            // 仅查询所属变动事件为1020的变动原因
            QFilter enableFilter = new QFilter("chgcategory.chgevent.id", "=", 1020L);
            // The filter is appended to the list the event already holds and the list is set back,
            // so existing filters stay and are combined with the change-event condition.
            List<QFilter> qFilterList = args.getQfilters();
            qFilterList.add(enableFilter);
            args.setQfilters(qFilterList);
        }
    }

    /**
     * filterContainer页签 init事件，初始化变动原因(affaction)下拉框
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // The base class is called first, so its setup of the filter columns is done before the
        // combo items are replaced below.
        super.filterContainerInit(args);
        // 变动原因(仅查询所属变动事件为1020的)
        List<ComboItem> combos = buildComboItems();
        // 过滤列表中筛选中的变动原因
        List<CommonFilterColumn> commonFilterCols = (List) args.getCommonFilterColumns().stream()
                .map(commonFilterCol -> (CommonFilterColumn) commonFilterCol)
                .collect(Collectors.toList());
        for (CommonFilterColumn commonFilterColumn : commonFilterCols) {
            String fieldName = commonFilterColumn.getFieldName();
            // Uses the same prefix rule as the F7 filter, so the dropdown and the F7 lookup offer
            // the same set of reasons.
            if (fieldName.startsWith("affaction")) {
                commonFilterColumn.setComboItems(combos);
            }
        }
    }

    /**
     * 组装变动原因页面下拉框
     *
     * @return 变动原因下拉框数据
     */
    private List<ComboItem> buildComboItems() {
        // Builds one item per hpfs_chgaction row and skips null entries. Both the id and the value
        // are the primary key as a string, and the caption is the name. For example, pk 123 named
        // A gives id "123", value "123", caption A. If the query finds nothing, the dropdown gets
        // an empty list.
        List<ComboItem> combos = new ArrayList<>(10);
        // 仅查询所属变动事件为1020的变动原因
        DynamicObject[] affactionDyArr = RepositoryUtils.queryDynamicObjects("hpfs_chgaction", "id , name",
                new QFilter[]{new QFilter("chgcategory.chgevent.id", "=", 1020L)});
        for (DynamicObject affactionDy : affactionDyArr) {
            if (affactionDy != null) {
                ComboItem item = new ComboItem();
                item.setId(String.valueOf(affactionDy.getPkValue()));
                item.setCaption(new LocaleString(affactionDy.getString("name")));
                item.setValue(String.valueOf(affactionDy.getPkValue()));
                combos.add(item);
            }
        }
        return combos;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        IListView listview = (IListView) this.getView();
        ListSelectedRowCollection selectedRows = listview.getSelectedRows();

        // The menu flag is read once here and copied into the option for unsubmit and delete, so
        // those operations know which menu the list was opened from. A blank flag is not copied.
        String origin = TransferCommonUtil.getMenuFlag(this.getView());

        OperateOption option = ((FormOperate) args.getSource()).getOption();
        switch (operateKey) {
            case "donothing_termination":
                if (selectedRows.size() < 1) {
                    this.getView().showTipNotification(ResManager
                            .loadKDString("请先选择需要终止的单据。", "TransferInBillList_0", "hr-hdm-formplugin", new Object[0]));
                    args.setCancel(true);
                    break;
                }
                // 校验数据是否存在
                QFilter qFilter = new QFilter("id", "in", selectedRows.getPrimaryKeyValues());
                // Re-queries the selected ids. The check only fails when none of them still exist.
                // If even one remains, the operation goes on.
                DynamicObject[] query = ITransferBillService.getInstance().query("originator,transferstatus,transferinstatus,transfereffectstatus", qFilter.toArray());
                if (query.length == 0) {
                    this.getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。",
                            "TransferInBillList_3", "hr-hdm-formplugin", new Object[0]));
                    args.setCancel(true);
                    break;
                }
                // The operation only proceeds when the option carries donothing_termination equal
                // to "true". Any other value, including the empty default on first entry, opens
                // the terminate form and cancels the operation. The form's return data is then
                // passed to TransferPageUtil.repeatTerminationOperate in closedCallBack.
                String repeatEnter = operate.getOption().getVariableValue("donothing_termination", "");
                if (!HRStringUtils.equals(repeatEnter, "true")) {
                    FormShowParameter formShowParameter = TransferPageUtil.getFormViewOfModal(this.getView(), "hdm_transferterminate", null);
                    // 调动来源
                    String menuFlag = TransferCommonUtil.getMenuFlag(this.getView());

                    formShowParameter.setCustomParam("menuflag", menuFlag);
                    formShowParameter.setCloseCallBack(
                            new CloseCallBack(this, "transferTerminateCloseCallBack"));
                    this.getView().showForm(formShowParameter);
                    args.setCancel(true);
                }
                break;
            case "donothing_confirm":
                // Set only by the hdm_transfermulconfirm close callback. Returning without
                // cancelling lets that second pass run the real confirm with the serialized bill
                // map, and it skips the selection check.
                if (operate.getOption().containsVariable("donothing_confirm_closeCallBack")) {
                    return;
                }
                if (selectedRows.size() < 1) {
                    this.getView().showTipNotification(ResManager
                            .loadKDString("请先选择需要确认调动的单据。", "TransferBillList_0", "hr-hdm-formplugin", new Object[0]));
                    args.setCancel(true);
                    break;
                }
                // The first pass always cancels after opening a confirm form; the actual confirm
                // happens when that form closes.
                this.confirmTransferBills();
                args.setCancel(true);
                break;
            case "donothing_infochange":
                // Only a selection of more than one row is rejected here.
                if (selectedRows.size() > 1) {
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("一次只能操作一条数据。", "TransferBillList_1", "hr-hdm-formplugin", new Object[0]));
                    args.setCancel(true);
                }
                break;
            case "unsubmit":
                if (!HRStringUtils.isBlank(origin)) {
                    option.setVariableValue("origin", origin);
                }
                break;
            case "delete":
                if (!HRStringUtils.isBlank(origin)) {
                    option.setVariableValue("origin", origin);
                }
                break;
            case "rollbackvalidate":
                // Rollback is limited to a single row. An empty selection is not rejected by this
                // case.
                if (HRCollUtil.isNotEmpty(selectedRows) && selectedRows.size() > 1) {
                    String msg =
                            ResManager.loadKDString("为防止误操作，撤回不支持批量操作", "TransferBillList_25", "hr-hdm-formplugin", new Object[0]);
                    this.getView().showErrorNotification(msg);
                    args.setCancel(true);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Without an operation result there is nothing to react to, so every case below is
        // skipped.
        if (args.getOperationResult() == null) {
            return;
        }
        switch (args.getOperateKey()) {
            case "donothing_termination":
                // The list is refreshed after terminate and confirm whether or not they succeeded.
                this.getView().invokeOperation("refresh");
                break;
            case "donothing_confirm":
                this.getView().invokeOperation("refresh");
                break;
            case "donothing_infochange":
                // The info-change form is opened only when the operation succeeded, and it uses
                // the first selected row.
                if (!args.getOperationResult().isSuccess()) {
                    return;
                }
                changeInfoTransferBills();
                break;
            case "rollbackvalidate":
                if (!args.getOperationResult().isSuccess()) {
                    return;
                }
                // The rollback reason box closes into the "rollback" callback, which invokes the
                // rollback operation with the reasons it returns.
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId("hdm_transferrollbackbox");
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                formShowParameter.setCloseCallBack(new CloseCallBack(this, "rollback"));
                this.getView().showForm(formShowParameter);
                break;
            default:
                break;
        }
    }

    /**
     * Marks each listed column as fixed. Keys that have no matching column are skipped through the
     * isNotEmpty check.
     */
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        List<String> fixedColumnList = this.initDefaultFixedColumnList();
        for (String column : fixedColumnList) {
            IListColumn listColumn = args.getListColumn(column);
            if (ObjectUtils.isNotEmpty(listColumn)) {
                listColumn.setFixed(true);
            }
        }
    }

    /**
     * Protected so a subclass can change which columns are pinned. The keys must match the list
     * column field keys, as packageData's photo key does.
     */
    protected List<String> initDefaultFixedColumnList() {
        List<String> fixedColumnList = new ArrayList<>();
        fixedColumnList.add("bb_em_tid.headsculpture");
        fixedColumnList.add("bb_em_tid.name");
        return fixedColumnList;
    }

    @Override
    public void packageData(PackageDataEvent arg) {
        super.packageData(arg);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) arg.getSource();
        // Only the photo column gets a formatted value; all other columns keep what the base class
        // produced.
        if (HRStringUtils.equals(columnDesc.getFieldKey(), "bb_em_tid.headsculpture")) {

            DynamicObject transferBill = arg.getRowData();
            String photo = transferBill.getString("bb_em_tid.headsculpture");
            // The literal text "null" is treated as missing too, as well as a null or empty value,
            // so such rows show the default image.
            if (HRStringUtils.isEmpty(photo) || "null".equals(photo)) {
                photo = "/images/pc/emotion/default_person_82_82.png";
            }
            arg.setFormatValue(photo);
        }
    }

    /**
     * 撤销回调
     *
     * @param messageBoxClosedEvent 事件参数
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Unsubmits only when the callback_unsubmit box was closed with Yes. Any other box or
        // answer does nothing beyond the base class.
        if ("callback_unsubmit".equals(messageBoxClosedEvent.getCallBackId())
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            this.unsubmitSingleTransferBill();
        }
    }

    /**
     * 回调处理
     *
     * @param closedCallBackEvent 事件参数
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The rollback and hdm_transfermulconfirm cases guard against null return data before
        // reading it.
        Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
        switch (closedCallBackEvent.getActionId()) {
            case "closeCallBackSubmit":
                String opType = (String) returnData.get("opType");
                if ("op_confirm".equals(opType)) {
                    OperateOption operateOption = OperateOption.create();
                    // The submit that follows a confirm runs with isValidateTips set to "false"
                    // and the current app id.
                    operateOption.setVariableValue("isValidateTips", "false");
                    operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
                    this.getView().invokeOperation("donoting_submitlist", operateOption);
                }
                break;
            case "transferTerminateCloseCallBack":
                TransferPageUtil.repeatTerminationOperate(this.getView(), returnData);
                break;
            case "rollback":
                if (!HRObjectUtils.isEmpty(returnData)) {
                    OperateOption operateOption = OperateOption.create();
                    Object termReason = returnData.get("termreason");
                    Object rollBackReasonIdStr = returnData.get("rollBackReasonIdStr");
                    // Null values become empty strings, so the rollback operation always receives
                    // both reason variables.
                    operateOption.setVariableValue("termreason", null == termReason ? "" : termReason.toString());
                    operateOption.setVariableValue("rollBackReasonIdStr", null == rollBackReasonIdStr ? "" : rollBackReasonIdStr.toString());
                    operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
                    this.getView().invokeOperation("rollback", operateOption);
                }
                break;
            case "hdm_transfermulconfirm":
                if (null == returnData) {
                    return;
                }
                // Both the batch and the single confirm forms close with this callback id, so
                // either one leads to this second pass.
                Map<Long, String> transferBillMap = (Map<Long, String>) returnData.get("returnData");
                OperateOption operateOption = OperateOption.create();
                // The presence of this marker, not its value, is what makes beforeDoOperation let
                // the confirm run instead of opening a form again.
                operateOption.setVariableValue("donothing_confirm_closeCallBack", "1");
                // The id-to-text map is passed to the confirm operation as a JSON string in an
                // option variable of the same name.
                operateOption.setVariableValue("donothing_confirm", SerializationUtils.toJsonString(transferBillMap));
                this.getView().invokeOperation("donothing_confirm", operateOption);
                break;
            default:
        }
    }

    /**
     * Chooses the confirm form by selection size. More than one row opens the batch form with the
     * id list, and exactly one opens hdm_transferconfirmbill on that pk. For example, ids [5, 7]
     * open the batch form, while [5] opens the single bill with pk 5. Primary keys are cast to
     * Long.
     */
    private void confirmTransferBills() {
        ListSelectedRowCollection listSelectedData = this.getSelectedRows();
        List<Long> primaryKeyValues =
                listSelectedData.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
        if (primaryKeyValues.size() > 1) {
            BillShowParameter billShowParameter = new BillShowParameter();
            billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            billShowParameter.setFormId("hdm_transfermulconfirm");
            billShowParameter.setCustomParam("transferBillIds", primaryKeyValues);
            billShowParameter.setCloseCallBack(new CloseCallBack(this, "hdm_transfermulconfirm"));
            this.getView().showForm(billShowParameter);
            return;
        }
        // Only reached with exactly one row, because beforeDoOperation cancels on an empty
        // selection and larger selections returned above.
        Object id = primaryKeyValues.get(0);
        // The list's billFormId custom parameter is passed to the confirm bill as entityNum.
        String entityNum = (String) this.getView().getFormShowParameter().getCustomParam("billFormId");
        BillShowParameter billShowParameter = new BillShowParameter();
        //设置弹出模式
        billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        billShowParameter.setFormId("hdm_transferconfirmbill");
        billShowParameter.setPkId(id);
        billShowParameter.setCustomParam("entityNum", entityNum);
        billShowParameter.setCloseCallBack(new CloseCallBack(this, "hdm_transfermulconfirm"));
        this.getView().showForm(billShowParameter);
        return;
    }

    private void changeInfoTransferBills() {
        // Takes the first selected row, since beforeDoOperation rejects selections of more than
        // one row for this operation.
        Object[] primaryKeyValues = this.getSelectedRows().getPrimaryKeyValues();
        if (primaryKeyValues.length == 0) {
            return;
        }
        Object id = primaryKeyValues[0];
        BillShowParameter bsp = new BillShowParameter();
        bsp.getOpenStyle().setShowType(ShowType.Modal);
        bsp.setFormId("hdm_infochangebill");
        bsp.setPkId(id);
        bsp.setCustomParam("menuflag", HdmFormViewUtil.getMenuFlag(this.getView()));
        this.getView().showForm(bsp);
    }


    private String getTipsMessage(String origin) {
        String msg;
        if (HRStringUtils.equals("out", origin)) {
            msg = ResManager.loadKDString("选中的数据撤销后流程将回到“待调出部门提交”状态，是否继续？",
                    "TransferBillList_9", "hr-hdm-formplugin", new Object[0]);
        } else if (HRStringUtils.equals("in", origin)) {
            msg = ResManager.loadKDString("选中的数据撤销后流程将回到“待调入部门提交”状态，是否继续？",
                    "TransferBillList_10", "hr-hdm-formplugin", new Object[0]);
        } else {
            msg = ResManager.loadKDString("撤销后，选中的数据将回到“暂存”状态，是否继续？",
                    "TransferBillList_24", "hr-hdm-formplugin", new Object[0]);
        }
        return msg;
    }

    /**
     * Called from confirmCallBack after the user confirms. It runs unsubmit locally on all
     * selected primary keys against the list's bill form id, with the current app id in the
     * option. It then shows a success message or the first error message, and refreshes the list.
     */
    private void unsubmitSingleTransferBill() {
        OperationServiceImpl operationService = new OperationServiceImpl();
        ListShowParameter param = (ListShowParameter) this.getView().getFormShowParameter();
        String billFormId = param.getBillFormId();
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
        OperationResult operationResult =
                operationService.localInvokeOperation("unsubmit", billFormId, this.getSelectedRows().getPrimaryKeyValues(),
                        operateOption);
        String message;
        if (operationResult.isSuccess()) {
            this.getView().showSuccessNotification(
                    ResManager.loadKDString("撤销成功。", "TransferBillList_11", "hr-hdm-formplugin", new Object[0]));
        } else {
            try {
                // Both error lists are logged before the first entry is read. If reading it fails,
                // the exception is logged and rethrown as a system-error KDException, so the
                // notification and refresh below are not reached.
                LOGGER.error("transfer unsubmit fail1 ： {}", operationResult.getAllErrorOrValidateInfo());
                LOGGER.error("transfer unsubmit fail2 ： {}", operationResult.getAllErrorInfo());
                message = operationResult.getAllErrorOrValidateInfo().get(0).getMessage();
            } catch (Exception exception) {
                message = ResManager.loadKDString("工作流撤销失败，请联系管理员。", "TransferBillList_20", "hr-hdm-formplugin",
                        new Object[0]);
                LOGGER.error("transfer unsubmit fail3：", exception);
                throw new KDException(exception, BosErrorCode.systemError);
            }
            this.getView().showErrorNotification(message);
        }
        // The refresh runs after both success and failure, so the list shows each bill's status
        // after the unsubmit attempt.
        this.getView().invokeOperation("refresh");
        this.getView().sendFormAction(this.getView());
    }

    private void deleteTransferBills() {
        this.getView().showConfirm(ResManager.loadKDString("选中的记录删除后将无法恢复，是否继续？", "TransferBillList_14",
                        "hr-hdm-formplugin", new Object[0]), MessageBoxOptions.OKCancel,
                new ConfirmCallBackListener("callback_delete", this));
    }

    private void delete() {
        this.getView().invokeOperation("delete");
    }

}
