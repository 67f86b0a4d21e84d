/*
 * Drives the employee's own transfer application form. On a new bill it fills the transfer and
 * effective dates from a plandate show parameter. It widens the organization picker on the
 * hdm_mytransferbill form, and it hides or locks controls by bill status, affair action and chosen
 * position. Before each operation the bill is re-read by primary key, so agree-validation and
 * unsubmit are cancelled when the bill no longer exists. After a successful save, submit or
 * unsubmit, the form switches to view mode and refreshes, and on close the business-changed flag
 * is cleared on a fixed set of target fields.
 */
package kd.hr.hdm.formplugin.transfer.web.mytransfer;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.common.util.EntityPropertyUtil;

public final class MyTransferApplyBillEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {
    private static final Log LOG = LogFactory.getLog(MyTransferApplyBillEdit.class);
    private static final String SAVE_BUTTON = "mysave";
    private static final String HISTORY_LIST_BUTTON = "showhistorybill";
    private static final String MY_WF_AGREE_VALIDATE =  "my_wf_agree_validate";
    private static final String FLEX_PANEL_TEMINATE = "teminateflexpanel";
    /**
     * Fields whose business-changed flag beforeClosed clears; transferdate and b_effectivedate are
     * the two that afterCreateNewData fills from plandate.
     */
    private static final String[] DATA_CHANGED_ARR = {"transferdate", "b_effectivedate", "ba_a_manageadminorg", "arealitycompany",
        "ba_po_adminorg", "ba_po_position", "ba_po_workplace", "ajob", "ba_po_job"};

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        String billStatus = (String)this.getModel().getValue("billstatus");
        // The terminate panel is shown only when billstatus equals "F"; any other value, including
        // null, hides it.
        if ("F".equals(billStatus)) {
            this.getView().setVisible(Boolean.TRUE, FLEX_PANEL_TEMINATE);
        } else {
            this.getView().setVisible(Boolean.FALSE, FLEX_PANEL_TEMINATE);
        }

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterLoadData(e);
        // plandate is optional: when it is absent or not a String, plandate stays null and neither
        // date field is written.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object plandateStr = customParams.get("plandate");
        LOG.info("MyTransferApplyBillEdit#afterLoadData.plandateStr={}", plandateStr);
        Date plandate = null;
        if (plandateStr instanceof String) {
            try {
                plandate = HRDateTimeUtils.parseDate((String)plandateStr);
            } catch (ParseException ex) {
                // An unparseable plandate aborts creating the new bill with a business exception
                // instead of leaving the dates empty.
                throw new KDBizException("transferdate date format error");
            }
        }

        if (plandate != null) {
            getModel().setValue("transferdate", plandate);
            getModel().setValue("b_effectivedate", plandate);
        }

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit aOrg = (BasedataEdit)this.getView().getControl("aorg");
        // Each control is null-checked because the layout may lack it; both fields send their
        // picker events to beforeF7Select.
        if (aOrg != null) {
            aOrg.addBeforeF7SelectListener(this);
        }
        BasedataEdit aPosition = (BasedataEdit)this.getView().getControl("aposition");
        if (aPosition != null) {
            aPosition.addBeforeF7SelectListener(this);
        }

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        // Only aorg is changed here; aposition events reach the default branch and keep all their
        // filters.
        switch(name) {
            case "aorg":
                // On the self-service bill the organization picker is not limited to the current company
                if ("hdm_mytransferbill".equals(this.getView().getFormShowParameter().getFormId())) {
                    // Every custom filter whose property is exactly company.id is dropped, and all
                    // other filters on the picker are kept.
                    beforeF7SelectEvent.getCustomQFilters().removeIf((qFilter) -> {
                        return qFilter.getProperty().equals("company.id");
                    });
                }
                break;
            default:
                return;
        }

    }

    @Override
    public void afterBindData(EventObject arg) {
        super.afterBindData(arg);
        IFormView formView = this.getView();
        BasedataEdit aPositionTextEdit = (BasedataEdit)formView.getControl("aposition");
        // The position is made optional on every bind, whatever the bill's state.
        aPositionTextEdit.setMustInput(Boolean.FALSE);
        DynamicObject affAction = (DynamicObject)this.getModel().getValue("affaction");
        // The target company is locked for this particular affair action
        if (!HRObjectUtils.isEmpty(affAction) && 201050L == affAction.getLong("id")) {
            this.getView().setEnable(Boolean.FALSE, new String[]{"acompany"});
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Object pkValue = dataEntity.getPkValue();
        // The bill is re-read by primary key for every operation, so a bill deleted elsewhere
        // since the form opened yields null here.
        DynamicObject transferBill = TransferBillRepository.getInstance().queryOne("billstatus", pkValue);
        switch(operateKey) {
            case "my_wf_agree_validate":
                if (transferBill == null) {
                    this.getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "MyTransferApplyBillEdit_2", "hr-hdm-formplugin", new Object[0]));
                    // Cancelling keeps the agree-validation from running against a bill that is
                    // gone.
                    args.setCancel(true);
                    return;
                }

                // Default evaluation job information is written into the model before the
                // validation operation proceeds.
                ITransferBillService.getInstance().setDefaultAEvaluationJobInfo(this.getModel());
                break;
            case "showhistorybill":
                this.showHistoryListPage();
                break;
            case "unsubmit":
                if (transferBill == null) {
                    this.getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "MyTransferApplyBillEdit_2", "hr-hdm-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }

                FormOperate formOperate = (FormOperate)args.getSource();
                // Tags the unsubmit with origin my, the same variable the list plugin sets on the
                // option of its chained submit.
                formOperate.getOption().setVariableValue("origin", "my");
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // After a failed operation, or one with no result, nothing is changed and the form keeps
        // its status.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        String operateKey = ((FormOperate)args.getSource()).getOperateKey();
        switch(operateKey) {
            case "delete":
                IFormView parentView = this.getView().getParentViewNoPlugin();
                if (parentView != null) {
                    // The parent list refreshes so the deleted bill drops out, and sendFormAction
                    // pushes that parent's pending actions to the client.
                    this.getView().getParentViewNoPlugin().invokeOperation("refresh");
                    this.getView().sendFormAction(parentView);
                }
                break;
            // refresh returns at once, so the refresh invoked after save, submit or unsubmit does
            // not start another round.
            case "refresh":
            default:
                return;
            case "mysave":
            case "submit":
            case "unsubmit":
                // Switching to view mode before the refresh leaves the reloaded bill read-only
                // after a successful save, submit or unsubmit.
                this.getView().setStatus(OperationStatus.VIEW);
                this.getView().invokeOperation("refresh");
                break;
            case "modify":
                DynamicObject apositionDy = (DynamicObject)this.getModel().getValue("aposition");
                if (!HRObjectUtils.isEmpty(apositionDy)) {
                    // After modify, the job field is locked whenever a position is already set;
                    // with no position it stays editable.
                    this.getView().setEnable(Boolean.FALSE, new String[]{"ajob"});
                }

        }

    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // Flags are cleared only for forms opened to edit or add; a form opened in view mode is
        // left as it is.
        if (OperationStatus.EDIT == status || OperationStatus.ADDNEW == status) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            Arrays.stream(DATA_CHANGED_ARR).forEach((property) -> {
                EntityPropertyUtil.setBizChanged(dataEntity, false, new String[]{property});
            });
        }

    }

    private void showHistoryListPage() {
        IFormView parentView = this.getView().getParentViewNoPlugin();
        ListShowParameter listShowParameter = new ListShowParameter();
        // The history list shows hdm_mytransferbill bills in a new main tab, with permission
        // checks turned on.
        listShowParameter.setBillFormId("hdm_mytransferbill");
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParameter.setHasRight(Boolean.TRUE);
        LOG.info("showHistoryListPage.parentView={}", parentView);
        if (null != parentView) {
            // The list is tied to the parent's page id when a parent exists; without a parent no
            // page id is set.
            listShowParameter.setPageId(parentView.getPageId());
        }

        this.getView().showForm(listShowParameter);
    }
}
