/*
 * Mobile bill form for an employee's own transfer request. When it opens as new, it fills the
 * originator, employee and org from the user's primary assignment, then caches an org-based
 * evaluation flag in the show parameter. Every operation is tagged with origin "my". The
 * transfer_list operation is replaced by a floating mobile list of my-transfer bills. Successful
 * save, submit, unsubmit and modify switch the view between view and edit status, and the aorg
 * picker drops its company filter on the hdm_mytransferbill form.
 */
package kd.hr.hdm.formplugin.transfer.mobile.mytransfer;

import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.MobileListShowParameter;
import kd.hr.hdm.business.domain.transfer.service.IMyTransferNewValidatorService;
import kd.hr.hdm.common.util.HdmAppConfigUtil;
import kd.sdk.hr.hdm.common.enums.transfer.TransferOriginatorEnum;

public final class MyTransferEmpMobileBillEdit extends AbstractMobBillPlugIn
        implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 调出组织
        BasedataEdit aOrg = (BasedataEdit) this.getView().getControl("aorg");
        // Each listener is registered only when its control exists in the current layout, so a
        // missing control does not cause a null dereference.
        if (aOrg != null) {
            aOrg.addBeforeF7SelectListener(this);
        }
        // 调出岗位
        BasedataEdit aPosition = (BasedataEdit) this.getView().getControl("aposition");
        if (aPosition != null) {
            aPosition.addBeforeF7SelectListener(this);
        }

    }


    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        switch (name) {
            case "aorg":
                // Only on the hdm_mytransferbill form is any custom filter on company.id removed,
                // so the outgoing-org picker is not narrowed by company; other fields, including
                // aposition, fall through unchanged.
                if ("hdm_mytransferbill".equals(this.getView().getFormShowParameter().getFormId())) {
                    beforeF7SelectEvent.getCustomQFilters().removeIf(qFilter -> (qFilter.getProperty().equals("company.id")));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // Every operation, including ones cancelled further down, carries the option variable
        // origin set to my.
        source.getOption().setVariableValue("origin", "my");

        if ("transfer_list".equals(operateKey)) {
            // The operation itself is cancelled and replaced by showing the hdm_mytransferbill
            // list inside the generic bos_moblist form as a floating page.
            args.setCancel(true);
            MobileListShowParameter listShowParameter = new MobileListShowParameter();
            listShowParameter.setFormId("bos_moblist");
            listShowParameter.setBillFormId("hdm_mytransferbill");
            listShowParameter.getOpenStyle().setShowType(ShowType.Floating);
            getView().showForm(listShowParameter);
        }


    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        // Failed operations, or ones with no result, leave the view status unchanged.
        if (operationResult == null || !operationResult.isSuccess()) {
            return;
        }
        String operateKey = args.getOperateKey();
        if ("mysave".equals(operateKey)) {
            // After mysave or submit, the form becomes read-only and is refreshed so it shows the
            // stored state. Unsubmit and modify return it to edit status without a refresh.
            this.getView().setStatus(OperationStatus.VIEW);
            this.getView().invokeOperation("refresh");
        } else if ("submit".equals(operateKey)) {
            this.getView().setStatus(OperationStatus.VIEW);
            this.getView().invokeOperation("refresh");
        } else if ("unsubmit".equals(operateKey)) {
            this.getView().setStatus(OperationStatus.EDIT);
        } else if ("modify".equals(operateKey)) {
            this.getView().setStatus(OperationStatus.EDIT);
        }
    }

    /**
     * 新增时初始化数据，并缓存创建性评估标识
     *
     * @param arg
     */
    @Override
    public void afterBindData(EventObject arg) {
        super.afterBindData(arg);

        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (OperationStatus.ADDNEW.equals(status)) {
            // 新增数据时 初始化数据
            initMyTransferBillData();
        }
        // Clearing the changed flag keeps the values set during initialization from being treated
        // as unsaved user edits.
        this.getModel().setDataChanged(false);

        // 创建性评估标识是否需要启用
        long orgId = this.getModel().getDataEntity().getLong("org_id");
        boolean evaluationjobisctr = HdmAppConfigUtil.getHpfsEvaluationJobIsCtrByOrgId(orgId);
        this.getView().getFormShowParameter().setCustomParam("evaluationjobisctr", evaluationjobisctr);
        // The show parameter is re-cached so that the added evaluationjobisctr flag persists for
        // later requests on this view.
        this.getView().cacheFormShowParameter();
    }

    /**
     * 初始化数据
     */
    private void initMyTransferBillData() {
        this.getModel().setValue("originator", TransferOriginatorEnum.MY.getOriginator());
        // 查询主任职经历
        DynamicObject primaryAssignment = IMyTransferNewValidatorService.getInstance().getPrimaryAssignment();
        // 主任职的员工及组织
        this.getModel().setValue("bb_em_tid", primaryAssignment.get("employee"));
        this.getModel().setValue("org", primaryAssignment.get("org"));
    }
}
