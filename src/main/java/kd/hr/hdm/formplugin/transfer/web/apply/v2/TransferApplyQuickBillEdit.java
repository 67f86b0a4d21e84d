/*
 * Edit plugin for the quick transfer bill opened from an employee's file. It fills the new bill
 * from the assignment and employee IDs passed as custom parameters. The submit-and-take-effect
 * operation is guarded by a confirmation round-trip: beforeDoOperation cancels the first call, and
 * confirmCallBack re-invokes it with a flag that lets it through. On success, the view closes and
 * the employee file detail is shown.
 */
package kd.hr.hdm.formplugin.transfer.web.apply.v2;

import java.util.Date;
import java.util.EventObject;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.formplugin.transfer.web.common.TransferAnchorKeyUtils;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler.EmployeeHRF7Handler;
import kd.hrmp.hrpi.business.domain.assigment.service.IAssignmentDomainService;
import kd.sdk.hr.common.plugin.BaseAnchorItemBindPlugin;
import kd.sdk.hr.common.util.ConvertUtils;
import kd.sdk.hr.hpfs.utils.PerChgBillTplLoadUtils;
import kd.sdk.hr.hspm.common.utils.ERManFileShowFormV2Utils;

public class TransferApplyQuickBillEdit extends BaseAnchorItemBindPlugin {

    /**
     * This option variable separates the re-invoked, confirmed call from the user's first click.
     * Its default of "false" means the user has not yet confirmed.
     */
    private static final String SUBMITEFFECT_CONFIRMED = "submiteffectconfirmed";

    public String[] getFlexPatch() {
        return new String[]{"contentpanelflex","flexpanelap136","flexpanelap", "contentpanel"};
    }

    protected Set<String> getExtraAnchorKeys() {
        return Stream.of("attachmentpanel").collect(Collectors.toSet());
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Long assignmentId = ConvertUtils.toLong(this.getView().getFormShowParameter().getCustomParam("quick_change_assignment_id"));
        // The assignment is queried only for its org, and that org becomes the bill's "org" value.
        DynamicObject assignmentDy = IAssignmentDomainService.getInstance().query("org", assignmentId);
        this.getModel().setValue("org", assignmentDy.getLong("org_id"));

        //设置申请
        Long employeeId = (Long) this.getView().getFormShowParameter().getCustomParam("quick_change_employee_id");
        this.getModel().setValue("bb_em_tid", employeeId);

        // These steps need "bb_em_tid" already set, because they read the employee object back
        // from the model.
        PerChgBillTplLoadUtils.changeEmployee(this.getModel().getDataEntity(),this.getView(),(DynamicObject) this.getModel().getValue("bb_em_tid"));
        PerChgBillTplLoadUtils.handleEmpposorOfHdm(this.getModel().getDataEntity(),this.getView());

        DynamicObject emTidValue = (DynamicObject) this.getModel().getValue("bb_em_tid");
        PerChgBillTplLoadUtils.setBillSuperior(this.getModel().getDataEntity(), this.getView(), true);
        // The row index -1 applies the employee change handler to header fields rather than an
        // entry row.
        EmployeeHRF7Handler.getInstance().triggerByNewValue(emTidValue).accept(getView(), getModel(), -1);


        IDataModel model = this.getModel();
        DynamicObject affaction = (DynamicObject) model.getValue("affaction");
        // For this one "affaction" id, the A-side org fields are cleared. The A-side actual
        // company and its boid fields are then taken from "bcompany". When "bcompany" is empty,
        // the boid fields are set to null.
        if(affaction != null && 201050 == affaction.getLong("id")){
            //A调入公司清空
            this.getModel().setValue("aorg", null,-1);
            this.getModel().setValue("ba_po_adminorg", null,-1);
            this.getModel().setValue("arealitycompany", null,-1);
            //自动带入B行组织为A行实际组织
            DynamicObject aCompany = (DynamicObject)model.getValue("bcompany");

            model.setValue("arealitycompany", aCompany, -1);
            if(HRObjectUtils.isEmpty(aCompany)){
                model.setValue("acompanybo", null, -1);
                model.setValue("arealitycompanybo", null, -1);
            }else{
                model.setValue("acompanybo", aCompany.getLong("boid"), -1);
                model.setValue("arealitycompanybo", aCompany.getLong("boid"), -1);
            }

        }



    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("submiteffect".equals(operateKey)) {
            OperateOption option = operate.getOption();
            String confirmed = option.getVariableValue(SUBMITEFFECT_CONFIRMED, "false");
            // Cancelling here stops the first call. The confirm dialog's callback id
            // "submiteffect" routes the answer to confirmCallBack.
            if ("false".equals(confirmed)) {
                args.setCancel(true);
                this.getView().showConfirm(ResManager.loadKDString("确认提交调动信息？确定后将直接生效，请核实信息无误。", "TransferApplyQuickBillEdit_0", "hr-hdm-formplugin"), MessageBoxOptions.YesNo, new ConfirmCallBackListener("submiteffect", this));
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);

        // The answer is acted on only for Yes. No or closing the dialog leaves the bill
        // unsubmitted.
        if ("submiteffect".equals(e.getCallBackId()) && MessageBoxResult.Yes.equals(e.getResult())) {
            OperateOption operateOption = OperateOption.create();
            // Setting the flag to "true" makes beforeDoOperation let the re-invoked operation
            // proceed instead of asking again.
            operateOption.setVariableValue(SUBMITEFFECT_CONFIRMED, "true");
            operateOption.setVariableValue("autoEffect","true");
            operateOption.setVariableValue("sync_effect_changerecord","true");
            // The status is set to "A" before the operation runs, so the operation sees the bill
            // in that status.
            this.getModel().setValue("billstatus", "A");
            OperationResult operationResult = this.getView().invokeOperation("submiteffect", operateOption);
            // A null result is reported as a save failure. Any other outcome is handled in
            // afterDoOperation.
            if (operationResult == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("保存失败", "TransferApplyQuickBillEdit_1", "hr-hdm-formplugin"));
                return;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        // The view closes and the file detail opens only after a successful submiteffect. Other
        // operations, and failed submissions, keep the form open.
        if(afterDoOperationEventArgs.getOperationResult()!= null && afterDoOperationEventArgs.getOperationResult().isSuccess() &&
                "submiteffect".equals(afterDoOperationEventArgs.getOperateKey())){
            this.getView().close();
            ERManFileShowFormV2Utils.showFromERManFileDetail(this.getView());
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 设置 transferdate 字段 最大日期为 当前日期
        DateEdit transferDateEdit = (DateEdit) this.getView().getControl("transferdate");
        // The null check skips the limit on layouts without a "transferdate" control. Where the
        // control exists, transfer dates after today cannot be picked.
        if (transferDateEdit != null) {
            transferDateEdit.setMaxDate(new Date());
        }
    }

    protected Set<String> getInvisibleAnchorKeys() {
        // The invisible anchors follow the bill's org. The salary anchor is also hidden when the
        // view lacks salary permission, as in the standard edit plugin.
        long orgId = (Long) this.getModel().getValue("org_id");
        Set<String> invisibleKeys = TransferAnchorKeyUtils.getInvisibleAnchorKeys(orgId);
        // hide salary info without salary permission
        if (!TransferAnchorKeyUtils.hasSalaryPerm(this.getView())) {
            invisibleKeys.add("fs_salaryinfo");
        }
        return invisibleKeys;
    }



}
