/*
 * List plugin for batch part-time bills that checks a "terminate" request before it runs. Exactly
 * one selected row is expected; that bill is reloaded by its id and handed to
 * BatchParttimeServiceHelper.terminateValidate together with this plugin and the list view. The
 * list refreshes when a callback with action id "hdm_batchparttime" returns.
 */
package kd.hr.hdm.formplugin.parttime.web.batch;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeBatchRepository;
import kd.hr.hdm.business.domain.parttime.validate.BatchParttimeServiceHelper;

/**
 * @Description 批量兼职发放流程终止插件
 */
public final class BatchParttimeTerminateList extends HRCoreBaseBillList {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        Object[] rows = getSelectedRows().getPrimaryKeyValues();
        // Other operations pass through untouched, even though the selected keys were already read
        // above.
        if (!"terminate".equals(operateKey)){
            return;
        }
        // Selecting no row, or two or more rows, cancels the operation with an error, so
        // termination is handled one bill at a time.
        if (rows.length != 1){
            this.getView().showErrorNotification(ResManager.loadKDString("一次只能终止一条流程，请选择一条需要终止流程的单据。", "BatchParttimeTerminateList_0", "hr-hdm-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
        // Reloading by key catches bills deleted since the list was shown; a null result cancels
        // the operation and asks the user to refresh.
        DynamicObject batchPartBill = ParttimeBatchRepository.getInstance().load((Long) rows[0]);
        if (batchPartBill ==null){
            this.getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "BatchParttimeList_1", "hr-hdm-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
        // Unlike the form plugin, this passes the freshly loaded bill rather than on-screen data
        // to the validator.
        BatchParttimeServiceHelper.terminateValidate(this, batchPartBill,this.getView());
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
