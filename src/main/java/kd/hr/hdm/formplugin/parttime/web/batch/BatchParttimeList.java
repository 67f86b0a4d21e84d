/*
 * Drives the list page of batch part-time bills by gating list operations before they run and
 * acting on them afterwards. Before an operation, it enforces single-row selection for some keys
 * and reloads the first selected bill. For submit and submit-and-effect it checks the bill status,
 * then validates the part-time bills linked to the batch's entry rows. If any person fails, a
 * modal result form opens and the operation is cancelled. After operations, it opens the add page
 * or asks for confirmation, and a confirmed dialog re-invokes an operation keyed by the dialog's
 * callback id. Bill-number hyperlinks open the batch bill page, and list data comes from a
 * provider that adds per-bill head counts.
 */
package kd.hr.hdm.formplugin.parttime.web.batch;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.hr.hdm.business.application.parttime.service.IParttimeBatchService;
import kd.hr.hdm.business.application.parttime.service.IParttimeBillService;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeBatchRepository;
import kd.hr.hdm.business.domain.parttime.validate.BatchParttimeValidateHelper;
import kd.hr.hdm.business.domain.utils.OperationServiceUtil;
import kd.hr.hdm.common.transfer.enums.TransferOperateTypeEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;

/**
 *  批量兼职列表插件
 */
public final class BatchParttimeList extends HRCoreBaseBillList {
    private static final Log LOGGER = LogFactory.getLog(BatchParttimeList.class);

    /**
     * Operation keys that refuse a multi-row selection. "submit" is not in this set, so its own
     * case in the switch applies the same limit.
     */
    private final static Set<String> SELECT_ONE_ONLY_OP = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("donothing_deletelist", "submiteffect",
            "donothing_unsubmitlist","unsubmit")));

    @Override
    public void setFilter(SetFilterEvent arg) {
        // Replaces the list ordering so that the most recently modified bills come first. No
        // filter is added here.
        arg.setOrderBy("modifytime desc");
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only Yes acts. The dialog's callback id is invoked as an operation key, so the confirm
        // opened for "donothing_unsubmitlist" runs operation "callback_unsubmit". The
        // "afterconfirm" flag and the current app id travel with it in the option.
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes){
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("afterconfirm", "true");
            operateOption.setVariableValue("currbizappid", getView().getFormShowParameter().getAppId());
            getView().invokeOperation(messageBoxClosedEvent.getCallBackId(), operateOption);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Primary keys of the checked rows. The single-row rule below cancels with an error when a
        // listed key comes with two or more rows.
        Object[] rows = getSelectedRows().getPrimaryKeyValues();
        //判断是否只能操作一条数据
        if (SELECT_ONE_ONLY_OP.contains(operateKey) && rows.length > 1) {
            getView().showErrorNotification(ResManager.loadKDString("一次只能操作一条数据。", "BatchParttimeList_0", "hr-hdm-formplugin"));
            args.setCancel(true);
            return;
        }

        // Stays an empty object when nothing is selected. Otherwise it is replaced by the first
        // selected bill, loaded with only its "billstatus" field.
        DynamicObject batchPartBill = new DynamicObject();
        if (rows.length > 0) {
            // Only rows[0] is read, so the switch below sees the status of a single bill. This
            // holds because the multi-row cases have already been cancelled. A null result means
            // the row was deleted since the list was loaded, so the operation is cancelled with a
            // refresh hint.
            batchPartBill = ParttimeBatchRepository.getInstance().queryOne("billstatus", (Long) rows[0]);
            if (batchPartBill == null){
                getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "BatchParttimeList_1", "hr-hdm-formplugin"));
                args.setCancel(true);
                return;
            }
        }
        // Each branch may cancel through args. Delete and unsubmit hand the status to the service
        // layer, while the two submit variants validate here.
        switch (operateKey) {
            case "donothing_deletelist":
                IParttimeBatchService.getInstance().beforeValidateDelete(this, args, batchPartBill.getString("billstatus"));
                break;
            case "submiteffect":
                beforeSaveAndSubmitValidate(args, TransferOperateTypeEnum.SUBMITEFFECT);
                break;
            case "submit":
                // Repeats the single-row check for "submit", because that key is missing from
                // SELECT_ONE_ONLY_OP.
                if (rows.length > 1){
                    getView().showErrorNotification(ResManager.loadKDString("一次只能操作一条数据。", "BatchParttimeList_0", "hr-hdm-formplugin"));
                    args.setCancel(true);
                    return;
                }
                beforeSaveAndSubmitValidate(args, TransferOperateTypeEnum.SUBMIT);
                break;
            case "unsubmit":
                IParttimeBillService.getInstance().beforeValidateUnSubmit(this, args, batchPartBill.getString("billstatus"));
                break;
            default:
                break;
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // A null result is treated as success. Only an explicit failure skips the follow-up
        // actions below.
        if (args.getOperationResult() != null && !args.getOperationResult().isSuccess()) {
            return;
        }
        String caption = ResManager.loadKDString("新增批量兼职申请", "BatchParttimeList_4", "hr-hdm-formplugin");
        switch (args.getOperateKey()) {
            case "donothing_add":
                TransferPageUtil.showNewAddPage(this.getView(), "hdm_batchparttime", caption);
                break;
            case "donothing_unsubmitlist":
                // The listener id "callback_unsubmit" becomes the operation key that
                // confirmCallBack invokes when the user answers Yes.
                getView().showConfirm(ResManager.loadKDString("选中的数据撤销后流程将回到“暂存”状态，是否继续？", "BatchParttimeList_6", "hr-hdm-formplugin"),
                        MessageBoxOptions.OKCancel, new ConfirmCallBackListener("callback_unsubmit", this));
                break;
            default:
                break;
        }
    }

    /**
     * 单据编号的超链事件
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // 取消超链到默认的表单界面
        args.setCancel(true);
        IListView listview = (IListView) this.getView();
        // The focused row's primary key is cast to long and used both to look up the bill number
        // for the caption and as the id of the page to open.
        long batchBillId = (long) listview.getFocusRowPkId();
        String billno = getBillNoByBillId(batchBillId);
        String caption = ResManager.loadKDString("批量兼职申请-%s", "BatchParttimeList_7", "hr-hdm-formplugin", billno);
        TransferPageUtil.showPage(this.getView(), "hdm_batchparttime", batchBillId, caption,null);
    }

    /**
     * Returns an empty string when the bill no longer exists or has no number, so the caption
     * still formats with an empty suffix.
     */
    private String getBillNoByBillId(long billId) {
        String billno = "";
        DynamicObject query = ParttimeBatchRepository.getInstance().queryOne("billno", billId);
        if (ObjectUtils.isEmpty(query) || ObjectUtils.isEmpty(query.getString("billno"))) {
            return billno;
        }
        billno = query.getString("billno");
        return billno;
    }

    private void beforeSaveAndSubmitValidate(BeforeDoOperationEventArgs args, TransferOperateTypeEnum operateTypeEnum) {
        Object[] rows = getSelectedRows().getPrimaryKeyValues();
        // Loads the first selected bill with status, entry rows, org, affiliation and effective
        // date. Callers have already limited the selection to one row.
        DynamicObject batchParttimeBill = ParttimeBatchRepository.getInstance().queryOne("billstatus,entryentity,org,affiliationord,b_effectivedate", rows[0]);
        if (TransferOperateTypeEnum.SUBMIT == operateTypeEnum) {
            // 提交操作，单据状态为暂存 或者 待重新提交状态的才可以提交，否则不可以提交
            String billstatus = batchParttimeBill.getString("billstatus");
            // Submit accepts only status codes "A" and "G". Any other status cancels the operation
            // before the entry bills are queried.
            if (!"A".equals(billstatus)
                    && !"G".equals(billstatus)) {//暂存，待重新提交
                getView().showErrorNotification(ResManager.loadKDString("只能提交单据状态为“暂存”“待重新提交”的单据。", "BatchParttimeList_3", "hr-hdm-formplugin"));
                args.setCancel(true);
                return;
            }
        }

        if (TransferOperateTypeEnum.SUBMITEFFECT == operateTypeEnum) {
            // 提交并生效操作，单据状态为暂存的才可以提交并生效
            String billstatus = batchParttimeBill.getString("billstatus");
            // Submit-and-effect is stricter than submit and accepts only "A".
            if (!"A".equals(billstatus)) {
                getView().showErrorNotification(ResManager.loadKDString("只能提交并生效单据状态为“暂存”的单据。", "BatchParttimeList_2", "hr-hdm-formplugin"));
                args.setCancel(true);
                return;
            }
        }

        // 取分录上兼职单据id
        DynamicObjectCollection batchParttimeBills = batchParttimeBill.getDynamicObjectCollection("entryentity");
        // The "id" of each entry row is collected and used as a primary key into
        // hdm_parttimebillentry below. An entry id that matches no bill there simply adds no
        // record to validate.
        List<Long> parttimeBillIdList = batchParttimeBills.stream().map(bill -> bill.getLong("id")).collect(Collectors.toList());
        // 查询分录上兼职单据数据
        HRBaseServiceHelper partTimeBillEntryServiceHelper = new HRBaseServiceHelper("hdm_parttimebillentry");
        // Loads every field the part-time validators need, with one record per linked bill. The
        // array is wrapped as a list so the same order feeds both the operation call and the
        // feedback builder.
        List<DynamicObject> entryParttimeBillList = Arrays.asList(partTimeBillEntryServiceHelper.query(
                "primaryhrbu,bb_po_adminorg,bb_em_tid,billno,ba_po_adminorg,apositiontype,astdposition,acompany,ba_po_position,ba_po_position.firstbsed,ba_po_job,ba_po_job.firstbsed,b_effectivedate,"
                        + "affaction,billstatus,bb_a_tid,org,emporg", new QFilter[]{new QFilter("id", "in", parttimeBillIdList)}));

        OperateOption operateOption = OperateOption.create();
        // Runs the part-time bill operation of the same type as a validation pass. The
        // "onlyvalidate" flag is set, and the right and data-permission checks are marked as
        // passed.
        operateOption.setVariableValue("ishasright", "true");
        operateOption.setVariableValue("skipCheckDataPermission", "true");
        operateOption.setVariableValue("onlyvalidate", "true");
        // 加入所属单据id
        operateOption.setVariableValue("affiliationord.id", String.valueOf(batchParttimeBill.getLong("affiliationord.id")));
        OperationResult operationResult = OperationServiceUtil.localInvokeOperation(entryParttimeBillList.toArray(new DynamicObject[0]), operateTypeEnum.getType(), operateOption);

        if (operationResult != null && !operationResult.isSuccess()) {
            // 根据校验结果构建操作反馈信息
            Map<String, Object> valResult = BatchParttimeValidateHelper.getInstance().buildOperateInfoByValResult(entryParttimeBillList, operationResult, operateTypeEnum.getType());

            // The operation is cancelled only when the built map reports a nonzero "failperson"
            // count. A failed result with zero failed persons lets the batch operation continue.
            if ((int) valResult.get("failperson") != 0) {
                TransferPageUtil.showFormViewOfModal(this.getView(), "hdm_parttimeoperateresult", valResult);
                args.setCancel(true);
            }
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Swaps in the provider that adds the part-time and already-part-time counts to every
        // loaded page.
        args.setListDataProvider(new BatchParttimeListDataProvider());
    }
}
