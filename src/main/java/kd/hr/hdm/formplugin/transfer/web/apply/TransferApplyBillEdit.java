/*
 * Web edit plugin for a transfer apply bill. After a successful save, submit or submiteffect, the
 * bill switches to view status and refreshes. When it closes, it refreshes the parent view if that
 * parent belongs to the hdm app.
 */
package kd.hr.hdm.formplugin.transfer.web.apply;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

public final class TransferApplyBillEdit extends HRCoreBaseBillEdit {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        FormOperate operate = (FormOperate) args.getSource();
        final String operateKey = operate.getOperateKey();
        //保存后视图切换为浏览态
        if (HRStringUtils.equals(operateKey, "save")
                || HRStringUtils.equals(operateKey, "submit")
                || HRStringUtils.equals(operateKey, "submiteffect")) {
            // Refreshing after the status change reloads the stored bill, so the read-only view
            // shows the saved values.
            getView().setStatus(OperationStatus.VIEW);
            getView().invokeOperation("refresh");
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        IFormView view = this.getView();
        IFormView parentView = this.getView().getParentViewNoPlugin();
        // 关闭页面时，父页面属于调动应用则刷新父页面
        if (parentView != null && HRStringUtils.equals(parentView.getFormShowParameter().getAppId(), "hdm")) {
            parentView = this.getView().getParentView();
            parentView.invokeOperation("refresh");
            view.sendFormAction(parentView);
        }
    }
}
