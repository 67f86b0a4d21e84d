/*
 * Form plugin for a batch part-time bill. Before the "terminate" operation runs, it passes the
 * bill held in the form model, this plugin and the view to
 * BatchParttimeServiceHelper.terminateValidate. The form refreshes itself when a child view opened
 * under action id "hdm_batchparttime" closes.
 */
package kd.hr.hdm.formplugin.parttime.web.batch;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.parttime.validate.BatchParttimeServiceHelper;

public final class BatchParttimeTerminateEdit extends HRCoreBaseBillEdit {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        if(operate.getOperateKey().equals("terminate")){
            // Validates the on-screen data entity rather than reloading the bill from storage.
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            BatchParttimeServiceHelper.terminateValidate(this, dataEntity,this.getView());
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // 批量兼职弹窗关闭后刷新页面
        if ("hdm_batchparttime".equals(closedCallBackEvent.getActionId())) {
            this.getView().invokeOperation("refresh");
        }
    }
    
}
