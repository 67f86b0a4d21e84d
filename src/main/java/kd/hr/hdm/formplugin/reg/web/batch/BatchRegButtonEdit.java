/*
 * Controls which toolbar buttons of the batch registration bill are shown, based on the bill's
 * billstatus value and the form's operation status. After data binding, every button in the master
 * list is hidden and then exactly one status-specific list is made visible, so each state's
 * toolbar is that list and nothing else. For billstatus "C", two scans over the entry rows add
 * extras. The retry button appears when any entry has syncstatus "0". The discard button is added
 * when there are no entries or any entry's regstatus equals the pending-to-be-valid code.
 */
package kd.hr.hdm.formplugin.reg.web.batch;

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
import kd.sdk.hr.hdm.common.enums.reg.RegBusinessStatusEnum;

/**
 * @Description 按钮显隐插件
 */
public final class BatchRegButtonEdit extends HRCoreBaseBillEdit {

    private static final String BAR_MODIFY = "barmodify";

    private static final String BAR_DISCARD = "bar_discard";

    private static final String BAR_SUBMITEFFECT = "bar_submiteffect";

    private static final String BAR_IMPORTENTRY = "importentry";

    private static final String BAR_NEWENTRY = "newentry";

    private static final String BAR_DELETEENTRY = "deleteentry";

    private static final String ADD_EMPLOYEE = "addemployee";

    private static final String EXPORT_ENTRY = "export_multientry_hr_btn";

    /**
     * Every key that any state may show must be in this list, because it is the only list hidden
     * before a state list is applied; a key missing here would keep whatever visibility it had
     * from an earlier bind.
     */
    private static final List<String> BUTTON_LIST_ALL = Arrays.asList(
        BAR_IMPORTENTRY, //导入分录
        BAR_NEWENTRY, //新增分录
        BAR_DISCARD, //作废
        BAR_DELETEENTRY, //删除行
        BAR_MODIFY, //变更
        BAR_SUBMITEFFECT, //提交生效
        "bar_save", //保存
        "bar_submit", //提交
        "bar_unsubmit", //撤销
        "donothing_close", //关闭
        "bar_viewflowchart", //查看流程图
        "donothing_retry", //手动重试
        ADD_EMPLOYEE, //新增员工按钮
        EXPORT_ENTRY /*"导出分录"*/);

    // 添加-新增
    private static final List<String> BUTTON_LIST_ADD_ADDNEW = Arrays.asList(
        BAR_IMPORTENTRY, //导入分录
        BAR_NEWENTRY, //新增分录
        BAR_DELETEENTRY, //删除行
        "bar_save", //保存
        "donothing_close", //关闭
        ADD_EMPLOYEE, //新增员工按钮
        EXPORT_ENTRY);
    //添加-查看
    private static final List<String> BUTTON_LIST_ADD_VIEW = Arrays.asList(
        BAR_MODIFY, //变更
        "bar_submit", //提交
        BAR_SUBMITEFFECT, //提交生效
        "donothing_close");
    //添加-编辑
    private static final List<String> BUTTON_LIST_ADD_EDIT = Arrays.asList(
        BAR_IMPORTENTRY, //导入分录
        BAR_NEWENTRY, //新增分录
        BAR_DELETEENTRY, //删除行
        "bar_save", //保存
        "donothing_close", //关闭
        ADD_EMPLOYEE, //新增员工按钮
        EXPORT_ENTRY);

    //已提交
    private static final List<String> BUTTON_LIST_SUBMIT = Arrays.asList(
        "bar_unsubmit", //撤销
        BAR_DISCARD, //作废
        "donothing_close", //关闭
        "bar_viewflowchart");
    //待重新提交
    private static final List<String> BUTTON_LIST_TO_RESUBMIT = Arrays.asList(
        BAR_MODIFY, //变更
        "bar_submit", //提交
        BAR_DISCARD, //作废
        "donothing_close", //关闭
        "bar_viewflowchart");
    //待重新提交-编辑
    private static final List<String> BUTTON_LIST_TO_RESUBMIT_EDIT = Arrays.asList(
        BAR_IMPORTENTRY, //导入分录
        "bar_save", //保存
        "donothing_close", //关闭
        ADD_EMPLOYEE, //新增员工按钮
        EXPORT_ENTRY);
    //审核中
    private static final List<String> BUTTON_LIST_AUDITING = Arrays.asList(
        "bar_unsubmit", //撤销
        BAR_DISCARD, //作废
        "bar_viewflowchart", //查看流程图
        "donothing_close");
    //审核通过
    private static final List<String> BUTTON_LIST_AUDITED = Arrays.asList(
        "donothing_close",
        "bar_viewflowchart");
    //审核通过-存在待生效分录
    private static final List<String> BUTTON_LIST_AUDITED_TERMINATE = Arrays.asList(
        "donothing_close",
        BAR_DISCARD, //作废
        "bar_viewflowchart");
    //审核驳回
    private static final List<String> BUTTON_LIST_REJECTED = Arrays.asList(
        "donothing_close",
        "bar_viewflowchart");
    //已作废
    private static final List<String> BUTTON_LIST_ABANDON = Arrays.asList(
        "donothing_close",
        "bar_viewflowchart");

    /**
     * Runs after the model is bound, so the billstatus and entry rows read below are the loaded
     * values; the base class handling runs first and the visibility changes come after it.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.setButtonVisible();
    }

    /**
     * @Description 按钮显隐
     */
    private void setButtonVisible() {
        //先将全部按钮隐藏
        setAllButtonInvisible(BUTTON_LIST_ALL);
        //根据单据状态显隐
        BillStatusHandle();
    }

    /**
     * @Description 根据单据状态显隐
     */
    private void BillStatusHandle(){
        // The cast assumes billstatus holds a String; a null value would make the switch below
        // throw NullPointerException, so the bill must always carry a status.
        String billStatus = (String)getModel().getValue("billstatus");
        OperationStatus operationStatus = getView().getFormShowParameter().getStatus();
        switch (billStatus){
            case "A":
                // Within status "A" the operation status picks the list: add-new and edit show the
                // same editing buttons, while view shows modify, submit and submit-effect instead.
                if (TransferJudgementUtil.ADDNEW.test(operationStatus)){ // 添加-新增
                    setAllButtonVisible(BUTTON_LIST_ADD_ADDNEW);
                }else if (TransferJudgementUtil.VIEW.test(operationStatus)){ // 添加-查看
                    setAllButtonVisible(BUTTON_LIST_ADD_VIEW);
                }else { // 添加-编辑
                    setAllButtonVisible(BUTTON_LIST_ADD_EDIT);
                }
                break;
            case "B"://已提交
                setAllButtonVisible(BUTTON_LIST_SUBMIT);
                break;
            case "G"://待重新提交
                // For "G" only the edit operation status gets the editing buttons; every other
                // operation status, view included, gets the modify/submit/discard set.
                if (TransferJudgementUtil.EDIT.test(operationStatus)){//待重新提交-编辑
                    setAllButtonVisible(BUTTON_LIST_TO_RESUBMIT_EDIT);
                }else {//待重新提交
                    setAllButtonVisible(BUTTON_LIST_TO_RESUBMIT);
                }
                break;
            case "D"://审核中
                setAllButtonVisible(BUTTON_LIST_AUDITING);
                break;
            case "C"://审核通过
                // Retry is set on its own because it belongs to no state list; neither list
                // applied below contains it, so this visibility is not overwritten.
                this.getView().setVisible(this.retryButtonVisible(), new String[] { "donothing_retry" });
                // A true result adds the discard button; e.g. an approved bill with no entries, or
                // with one of three entries still pending to be valid, shows close, discard and
                // view-flowchart.
                if (this.hasNoEntryOrUnsyncedEntry()){//审核通过-存在待生效分录
                    setAllButtonVisible(BUTTON_LIST_AUDITED_TERMINATE);
                }else {//审核通过
                    setAllButtonVisible(BUTTON_LIST_AUDITED);
                }
                break;
            case "E"://审核驳回
                setAllButtonVisible(BUTTON_LIST_REJECTED);
                break;
            case "F"://已作废
                setAllButtonVisible(BUTTON_LIST_ABANDON);
                break;
            // Any other status code leaves every button hidden.
            default:
                break;
        }
    }

    /**
     * @Description 将buttonList中按钮都设置为不显示
     */
    private void setAllButtonInvisible(List<String> buttonList){
        buttonList.forEach(button -> {
            getView().setVisible(Boolean.FALSE, button);
        });
    }

    /**
     * @Description 将buttonList中按钮都设置为显示
     */
    private void setAllButtonVisible(List<String> buttonList){
        buttonList.forEach(button -> {
            getView().setVisible(Boolean.TRUE, button);
        });
    }

    // 分录为空，或存在待生效的分录时返回true
    private boolean hasNoEntryOrUnsyncedEntry() {
        // An empty or missing entry collection returns true before any status is checked.
        DynamicObjectCollection entryinfo = getModel().getEntryEntity("entryentity");
        if (ObjectUtils.isEmpty(entryinfo)) {
            return true;
        }
        // Matching uses string equality against the enum code, so a null regstatus never matches;
        // e.g. three rows whose regstatus is the pending code, another code and null give a list
        // of size 1, so the method returns true.
        List<DynamicObject> list = entryinfo.stream().filter(o -> RegBusinessStatusEnum.REG_PENDINGTOBEVALID.getCode().equals(o.getString("regstatus"))).collect(Collectors.toList());
        return list.size()>0;
    }

    // 存在同步状态为"0"的分录时显示重试按钮
    private boolean retryButtonVisible(){
        DynamicObjectCollection entryinfo = getModel().getEntryEntity("entryentity");
        if (ObjectUtils.isEmpty(entryinfo)) {
            return false;
        }
        // "0".equals keeps a null syncstatus from matching; with no entries the method has already
        // returned false, so the retry button stays hidden.
        List<DynamicObject> list = entryinfo.stream().filter(o -> "0".equals(o.getString("syncstatus"))).collect(Collectors.toList());
        return list.size()>0;
    }
}
