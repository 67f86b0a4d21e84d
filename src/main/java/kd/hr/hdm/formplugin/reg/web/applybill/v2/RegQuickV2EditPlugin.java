/*
 * Quick-change edit form for regularization, where submiteffect takes effect directly once the
 * user confirms. beforeBindData takes the org from the assignment passed in the custom parameters.
 * afterBindData caps the effective date at the current time and clears the dirty flag.
 * beforeDoOperation cancels the first submiteffect and shows a confirm dialog. On OK,
 * confirmCallBack sets a page-cache flag and runs submiteffect again, which now passes. On
 * success, afterDoOperation closes the form and opens the person file detail for quick-change
 * bills.
 */
package kd.hr.hdm.formplugin.reg.web.applybill.v2;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.DefaultEntityOperate;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.DateEdit;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.formplugin.reg.common.RegBillBasePlugin;
import kd.hrmp.hrpi.business.domain.assigment.service.IAssignmentDomainService;
import kd.sdk.hr.common.util.ConvertUtils;
import kd.sdk.hr.hpfs.common.enums.InitDataSourceEnum;
import kd.sdk.hr.hspm.common.utils.ERManFileShowFormV2Utils;

public class RegQuickV2EditPlugin extends RegBillBasePlugin {
    /**
     * Serves as the confirm callback id and as the page-cache key marking a confirmed submit in
     * progress.
     */
    private static final String CALLBACK_QUIT_REG_CONFIRM = "CALLBACK_QUIT_REG_CONFIRM";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Long assignmentId = ConvertUtils.toLong(getView().getFormShowParameter()
                .getCustomParam("quick_change_assignment_id"));
        // The assignment id comes from custom parameter quick_change_assignment_id. The result is
        // read without a null check, so the form needs a valid assignment.
        DynamicObject assignmentDy = IAssignmentDomainService.getInstance().query("org", assignmentId);
        getModel().setValue("org", assignmentDy.getLong("org_id"));
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DateEdit dateEdit = this.getControl("b_effectivedate");
        // new Date() includes the current time, so only dates up to now can be picked.
        dateEdit.setMaxDate(new Date());
        // Values set while binding, such as org, would otherwise mark the form as changed and
        // prompt on close.
        this.getModel().setDataChanged(false);
    }

    /**
     * 提交生效前的确认提示
     */
    private void showSubmitEffectConfirmDialog() {
        String msg = ResManager.loadKDString("确认提交转正信息？ 确定后将直接生效，请核实信息无误。","RegQuickV2EditPlugin_0", "hr-hdm-formplugin");
        ConfirmCallBackListener confirmListener = new ConfirmCallBackListener(CALLBACK_QUIT_REG_CONFIRM, this);
        this.getView().showConfirm(msg, MessageBoxOptions.OKCancel, confirmListener);
    }

    /**
     * 页面确认回调
     *
     * @param messageBoxClosedEvent 页面确认回调事件
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (!CALLBACK_QUIT_REG_CONFIRM.equals(callBackId)) {
            return;
        }

        MessageBoxResult result = messageBoxClosedEvent.getResult();
        // Yes and OK are both accepted; any other result ends the callback without submitting.
        if (MessageBoxResult.Yes.equals(result) || MessageBoxResult.OK.equals(result)) {
            this.getPageCache().put(CALLBACK_QUIT_REG_CONFIRM, "true");
            this.getModel().setValue("billstatus", "A");
            // 调用提交生效操作
            OperationResult operationResult = this.getView().invokeOperation("submiteffect");
            // The flag is reset right after the synchronous invoke, so a later submit asks for
            // confirmation again.
            this.getPageCache().put(CALLBACK_QUIT_REG_CONFIRM, "false");
            // A null result shows a save-failure notice. A non-null but failed result is left to
            // the operation's own messages.
            if (operationResult == null) {
                // 恢复单据状态
                this.getModel().setValue("billstatus", "A");
                this.getView().showErrorNotification(
                        ResManager.loadKDString("保存失败", "RegQuickV2EditPlugin_1",
                                "hr-hdm-formplugin"));
                return;
            }
        }
    }

    /**
     * 操作完成后处理
     *
     * @param afterDoOperationEventArgs 操作完成事件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Failed or missing results stop here, so the form is never closed after an unsuccessful
        // submit.
        if(operationResult == null || !operationResult.isSuccess()){
            return;
        }

        switch (operateKey){
            //提交生效
            case "submiteffect":
                //快速异动进入，保存后刷新详情页面，否则关闭页面时提示保存还是放弃
                boolean isQuickChange = InitDataSourceEnum.QUICK_CHANGE.getValue().equals(this.getModel().getDataEntity().getString("initdatasource"));
                // Only bills whose initdatasource is the quick-change value close and open the
                // person file. Others stay open.
                if(isQuickChange) {
                    showFromERManFileDetail();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 保存完后弹出个人档案-查看界面
     */
    private void showFromERManFileDetail() {
        // The dirty flag is cleared before close, so closing does not ask whether to save.
        this.getView().getModel().setDataChanged(false);
        this.getView().close();
        ERManFileShowFormV2Utils.showFromERManFileDetail(this.getView());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();

        if(source instanceof DefaultEntityOperate) {
            //提交生效前未经确认时弹出确认框并取消本次操作
            DefaultEntityOperate defaultEntityOperate = ((DefaultEntityOperate) source);
            String operateKey = defaultEntityOperate.getOperateKey();
            if(!"submiteffect".equals(operateKey)) {return;}
            defaultEntityOperate.getOption().setVariableValue("sync_effect_changerecord","true");

            String variableValue = defaultEntityOperate.getOption().getVariableValue("ignorewarn", "false");
            // Trace: on the first click the cache flag is absent and ignorewarn defaults to
            // "false", so the dialog shows and the operation is cancelled. After OK, the flag is
            // "true" and the operation proceeds. If ignorewarn is already "true", there is no
            // dialog at all.
            if (!HRStringUtils.equals(getPageCache().get(CALLBACK_QUIT_REG_CONFIRM), "true")) {
                if (Boolean.FALSE.toString().equals(variableValue)) {
                    this.showSubmitEffectConfirmDialog();
                    args.setCancel(true);
                }
            }
        }
    }
}
