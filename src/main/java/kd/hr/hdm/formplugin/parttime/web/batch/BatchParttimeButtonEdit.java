/*
 * Controls toolbar visibility on the batch part-time bill after data is bound. Every known button
 * is hidden first, then the bill status code and the page's operation status pick one list of
 * buttons to show. For status C, the retry and terminate buttons are further decided from the
 * entry rows' sync result and part-time status. Because hiding comes first, a button appears only
 * if the chosen list or those row checks turn it on.
 */
package kd.hr.hdm.formplugin.parttime.web.batch;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferJudgementUtil;

public final class BatchParttimeButtonEdit extends HRCoreBaseBillEdit {
    private static final String BAR_MODIFY = "barmodify";
    private static final String BAR_SUBMITEFFECT = "bar_submiteffect";
    private static final String BAR_IMPORTENTRY = "importentry";
    private static final String BAR_IMPORTENTRY_HR = "import_entrydata_hr";

    private static final String BAR_NEWENTRY = "newentry";
    private static final String BAR_DELETEENTRY = "deleteentry";
    private static final String BAR_TERMINATE="bar_terminate";
    private static final String ADD_EMPLOYEE="addemployee";
    private static final String EXPORT_ENTRY = "exportentry";

    /**
     * Every button this plugin may show must be in this list, or it keeps whatever visibility it
     * had before.
     */
    private static final List<String> BUTTON_LIST_ALL =
            Arrays.asList("newentry" , "deleteentry", "barmodify", "bar_submiteffect", "bar_save", "bar_submit", "bar_unsubmit",
                    "donothing_close", "bar_termination", "bar_viewflowchart", "bar_terminate","donothing_retry", "importentry", "import_entrydata_hr",ADD_EMPLOYEE,EXPORT_ENTRY);
    /**
     * Each list below names the buttons shown for one status and page mode; the rest stay hidden.
     */
    private static final List<String> BUTTON_LIST_ADD_ADDNEW =
            Arrays.asList("newentry" , "deleteentry" , "bar_save", "donothing_close", "importentry", "import_entrydata_hr",ADD_EMPLOYEE,EXPORT_ENTRY);
    private static final List<String> BUTTON_LIST_ADD_VIEW = Arrays.asList("barmodify", "bar_submit","bar_submiteffect", "donothing_close");
    private static final List<String> BUTTON_LIST_ADD_EDIT =
            Arrays.asList("newentry" , "deleteentry" , "bar_save", "donothing_close", "import_entrydata_hr", "importentry",ADD_EMPLOYEE,EXPORT_ENTRY);
    private static final List<String> BUTTON_LIST_SUBMIT =
            Arrays.asList("bar_unsubmit","donothing_close", "bar_termination", "bar_viewflowchart", "bar_terminate");
    private static final List<String> BUTTON_LIST_TO_RESUBMIT = Arrays.asList("barmodify", "bar_submit","donothing_close", "bar_terminate");
    private static final List<String> BUTTON_LIST_TO_RESUBMIT_EDIT =
            Arrays.asList("bar_save","donothing_close", "importentry", "importentry", "import_entrydata_hr");
    private static final List<String> BUTTON_LIST_AUDITING =
            Arrays.asList("bar_unsubmit", "bar_termination", "bar_viewflowchart", "donothing_close", "bar_terminate");
    private static final List<String> BUTTON_LIST_AUDITED = Arrays.asList("donothing_close", "bar_viewflowchart");
    private static final List<String> BUTTON_LIST_REJECTED = Arrays.asList("donothing_close", "bar_viewflowchart");
    private static final List<String> BUTTON_LIST_ABANDON = Arrays.asList("donothing_close", "bar_viewflowchart");

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        this.setButtonVisible();
    }


    private void setButtonVisible() {
        // The order matters: showing first and hiding after would leave every button hidden.
        this.setAllButtonInvisible(BUTTON_LIST_ALL);
        BillStatusHandle();
    }
    private void BillStatusHandle(){
        String billStatus = (String)this.getModel().getValue("billstatus");
        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        // A status code that matches no case leaves all buttons hidden.
        switch(billStatus) {
            case "A":
                // For status A, a new page gets the editing buttons, a view page gets modify and
                // submit, and any other mode gets the editing set.
                if (TransferJudgementUtil.ADDNEW.test(operationStatus)) {
                    this.setAllButtonVisible(BUTTON_LIST_ADD_ADDNEW);
                    break;
                }
                if (TransferJudgementUtil.VIEW.test(operationStatus)) {
                    this.setAllButtonVisible(BUTTON_LIST_ADD_VIEW);
                    break;
                }
                this.setAllButtonVisible(BUTTON_LIST_ADD_EDIT);
                break;
            case "B":
                this.setAllButtonVisible(BUTTON_LIST_SUBMIT);
                break;
            case "G":
                // For status G, an edit page shows only the save and import buttons; other modes
                // get the modify, submit and terminate set.
                if (TransferJudgementUtil.EDIT.test(operationStatus)) {
                    this.setAllButtonVisible(BUTTON_LIST_TO_RESUBMIT_EDIT);
                    break;
                }
                this.setAllButtonVisible(BUTTON_LIST_TO_RESUBMIT);
                break;
            case "D":
                this.setAllButtonVisible(BUTTON_LIST_AUDITING);
                break;
            case "C":
                // Retry is set from the rows before the C list is applied, and that list does not
                // include donothing_retry, so the row check alone decides it.
                this.getView().setVisible(this.retryButtonVisible(),new String[]{"donothing_retry"});
                this.setAllButtonVisible(BUTTON_LIST_AUDITED);
                // Terminate stays hidden for status C unless this check finds a row to terminate.
                setTerminateButton();
                break;
            case "E":
                this.setAllButtonVisible(BUTTON_LIST_REJECTED);
                break;
            case "F":
                this.setAllButtonVisible(BUTTON_LIST_ABANDON);
        }
    }
    //存在兼职状态为0的分录时，终止按钮才可见
    private  void setTerminateButton(){
        // Reads the entry collection from the full data entity; any row with parttimestatus "0"
        // shows bar_terminate, and with none it stays hidden from the first step.
        DynamicObjectCollection entryentities=this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        Optional<DynamicObject> any = entryentities.stream().filter(dy -> "0".equals(dy.getString("parttimestatus"))).findAny();
        if (any.isPresent()){
            this.getView().setVisible(Boolean.TRUE,new String[]{BAR_TERMINATE});
        }
    }
    private boolean retryButtonVisible(){
        DynamicObjectCollection entryinfo = this.getModel().getEntryEntity("entryentity");
        // An empty or missing entry collection returns false without streaming.
        if (ObjectUtils.isEmpty(entryinfo)) {
            return false;
        }
        // Retry is shown when any row has synresult "2"; e.g. rows with 1, 2, 1 give true.
        List<DynamicObject> list = entryinfo.stream().filter(o -> "2".equals(o.getString("synresult"))).collect(Collectors.toList());
        return list.size() > 0;
    }

    /**
     * Hiding and showing both loop key by key over the given list.
     */
    private void setAllButtonInvisible(List<String> buttonList) {
        buttonList.forEach(button -> this.getView().setVisible(Boolean.FALSE, new String[]{button}));
    }
    private void setAllButtonVisible(List<String> buttonList) {
        buttonList.forEach(button -> this.getView().setVisible(Boolean.TRUE, new String[]{button}));
    }
}
