/*
 * Controls which toolbar and entry buttons of the batch transfer bill are visible, based on its
 * bill status, the form's operation status and the values in its entry rows. After data binding,
 * every button in BUTTON_LIST_ALL is hidden first, and then BillStatusHandle shows exactly one
 * list for the current state. A button missing from the chosen list therefore stays hidden. Only
 * the status "C" branch reads the entryentity rows, through retryButtonVisible and hasNoEntryOrUnsyncedEntry,
 * to decide on the retry and termination buttons.
 */
package kd.hr.hdm.formplugin.transfer.web.batch;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferJudgementUtil;

/**
 * <p>
 * 按钮状态控制类(根据单据状态控制按钮显示)
 * </p>
 */
public final class BatchTransferButtonEdit extends HRCoreBaseBillEdit {

    /**
     * 唯一标识
     */
    private static final String BAR_MODIFY = "bar_modify";
    private static final String BAR_SUBMITEFFECT = "bar_submiteffect";
    private static final String BAR_IMPORTENTRY = "importentry";
    private static final String BAR_NEWENTRY = "newentry";
    private static final String BAR_DELETEENTRY = "deleteentry";


    /**
     * 全部按钮
     */
    private static final List<String> BUTTON_LIST_ALL = Arrays.asList(BAR_IMPORTENTRY, BAR_NEWENTRY, BAR_DELETEENTRY, BAR_MODIFY, BAR_SUBMITEFFECT, "bar_save",
            "bar_submit", "bar_unsubmit", "donothing_close", "bar_termination",
            "bar_viewflowchart", "donothing_retry");

    /**
     * 暂存状态，新增
     */
    private static final List<String> BUTTON_LIST_ADD_ADDNEW = Arrays.asList("importentry", "newentry", "deleteentry", "bar_save", "donothing_close");

    /**
     * 暂存状态，查看
     */
    private static final List<String> BUTTON_LIST_ADD_VIEW = Arrays.asList(BAR_MODIFY, "bar_submit", BAR_SUBMITEFFECT, "donothing_close");

    /**
     * 暂存状态，修改
     */
    private static final List<String> BUTTON_LIST_ADD_EDIT = Arrays.asList(BAR_IMPORTENTRY, BAR_NEWENTRY, BAR_DELETEENTRY, "bar_save", "bar_submit", BAR_SUBMITEFFECT, "donothing_close");

    /**
     * 提交状态
     */
    private static final List<String> BUTTON_LIST_SUBMIT = Arrays.asList("bar_unsubmit", "donothing_close", "bar_termination", "bar_viewflowchart");

    /**
     * 待重新提交
     */
    private static final List<String> BUTTON_LIST_TO_RESUBMIT = Arrays.asList("bar_modify", "bar_submit", "donothing_close", "bar_viewflowchart");

    /**
     * 待重新提交，修改
     */
    private static final List<String> BUTTON_LIST_TO_RESUBMIT_EDIT = Arrays.asList(BAR_IMPORTENTRY,  "bar_save", "donothing_close", "bar_viewflowchart");

    /**
     * 审核中
     */
    private static final List<String> BUTTON_LIST_AUDITING = Arrays.asList("bar_unsubmit", "bar_termination", "bar_viewflowchart", "donothing_close");


    /**
     * 审核通过，可终止
     */
    private static final List<String> BUTTON_LIST_AUDITED_TERMINATE = Arrays.asList("donothing_close", "bar_termination", "bar_viewflowchart");

    /**
     * 审核通过，不可终止
     */
    private static final List<String> BUTTON_LIST_AUDITED = Arrays.asList("donothing_close", "bar_viewflowchart");

    /**
     * 驳回
     */
    private static final List<String> BUTTON_LIST_REJECTED = Arrays.asList("donothing_close", "bar_viewflowchart");


    /**
     * 作废
     */
    private static final List<String> BUTTON_LIST_ABANDON = Arrays.asList("donothing_close", "bar_viewflowchart");

    /**
     * This runs after binding, so billstatus and the entry rows are already in the model. Every
     * later rebinding repeats the full hide-then-show pass.
     */
    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        setButtonVisible();
    }

    private void setButtonVisible() {
        // Hiding everything first is required because setAllButtonVisible only ever sets true.
        // Without this step, a button shown for an earlier status would stay visible after the
        // status changes.
        setAllButtonInvisible(BUTTON_LIST_ALL);
        BillStatusHandle();
    }

    /**
     * 根据单据状态显示按钮
     */
    private void BillStatusHandle() {

        // 单据状态
        String billStatus = (String) getModel().getValue("billstatus");
        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        // A switch on a String throws NullPointerException when billstatus is null. Any value
        // without a case reaches default and leaves every button hidden.
        switch (billStatus) {
            // 暂存
            case "A":
                // Status "A" picks its list from the operation status: ADDNEW first, then VIEW.
                // Anything else, such as EDIT, gets the edit list that includes submit and
                // submit-effect.
                if (TransferJudgementUtil.ADDNEW.test(operationStatus)) {
                    setAllButtonVisible(BUTTON_LIST_ADD_ADDNEW);
                } else if (TransferJudgementUtil.VIEW.test(operationStatus)) {
                    setAllButtonVisible(BUTTON_LIST_ADD_VIEW);
                } else {
                    setAllButtonVisible(BUTTON_LIST_ADD_EDIT);
                }
                break;
            // 提交
            case "B":
                setAllButtonVisible(BUTTON_LIST_SUBMIT);
                break;
            // 待重新提交
            case "G":
                // Only the EDIT operation status gets the reduced list, which has import, save,
                // close and flow chart. VIEW or any other status shows modify and submit instead.
                if (TransferJudgementUtil.EDIT.test(operationStatus)) {
                    setAllButtonVisible(BUTTON_LIST_TO_RESUBMIT_EDIT);
                } else {
                    setAllButtonVisible(BUTTON_LIST_TO_RESUBMIT);
                }
                break;
            // 审核中
            case "D":
                setAllButtonVisible(BUTTON_LIST_AUDITING);
                break;
            // 审核通过
            case "C":
                // The retry flag is set before the list is applied. No audited list contains
                // donothing_retry, so the setAllButtonVisible call that follows never overrides
                // this flag.
                getView().setVisible(retryButtonVisible(), "donothing_retry");
                // Termination is offered when hasNoEntryOrUnsyncedEntry is true. For example, rows with
                // transferstatus/transfereffectstatus pairs (4,1) and (2,0) give false, so only
                // close and flow chart are shown.
                if (hasNoEntryOrUnsyncedEntry()) {
                    setAllButtonVisible(BUTTON_LIST_AUDITED_TERMINATE);
                } else {
                    setAllButtonVisible(BUTTON_LIST_AUDITED);
                }
                break;
            // 驳回
            case "E":
                setAllButtonVisible(BUTTON_LIST_REJECTED);
                break;
            // 作废
            case "F":
                setAllButtonVisible(BUTTON_LIST_ABANDON);
                break;
            default:
                break;
        }
    }


    private void setAllButtonInvisible(List<String> buttonList) {
        buttonList.forEach(button -> getView().setVisible(Boolean.FALSE, button));
    }

    private void setAllButtonVisible(List<String> buttonList) {
        buttonList.forEach(button -> getView().setVisible(Boolean.TRUE, button));
    }

    /**
     * 分录为空，或存在调动状态为4且生效状态为0或3的分录
     */
    private boolean hasNoEntryOrUnsyncedEntry() {
        DynamicObjectCollection entryinfo = getModel().getEntryEntity("entryentity");
        // An empty entry collection counts as true, so an audited bill with no rows still offers
        // termination.
        if(ObjectUtils.isEmpty(entryinfo)) {
            return true;
        } else {
            // A row matches only when transferstatus is 4 and transfereffectstatus is 0 or 3. All
            // matches are collected and only the size is compared, so a single matching row is
            // enough to return true.
            List<DynamicObject> list = entryinfo.stream().filter(o -> "4".equals(o.getString("transferstatus")) && ("0".equals(o.getString("transfereffectstatus")) || "3".equals(o.getString("transfereffectstatus")))).collect(Collectors.toList());
            return list.size() > 0;
        }
    }

    /**
     * 判断是否包含失败的数据
     */
    private boolean retryButtonVisible() {
        DynamicObjectCollection entryInfo = getModel().getEntryEntity("entryentity");
        // With no entries the method returns false, and the retry button stays hidden.
        if(ObjectUtils.isEmpty(entryInfo)) {
            return false;
        } else {
            // A single row with transfereffectstatus 3 makes retry visible. For example, rows with
            // effect statuses 0, 3 and 1 leave a list of size 1, so the method returns true.
            List<DynamicObject> list = entryInfo.stream().filter(o -> "3".equals(o.getString("transfereffectstatus"))).collect(Collectors.toList());
            return list.size() > 0;
        }
    }
}
