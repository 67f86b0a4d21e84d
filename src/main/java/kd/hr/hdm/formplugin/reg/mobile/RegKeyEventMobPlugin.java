/*
 * After a successful save in this mobile key-event form, it refreshes the parent's key-event list
 * when the parent form's id is hdm_regselfhelpbill_mob. In every successful-save case it then
 * refreshes the self-service bill's key-event count from this view.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hdm.business.application.reg.service.helper.RegPeronalBillHelper;
import kd.hr.hdm.formplugin.reg.common.ProbationKeyEventService;
import kd.hr.hdm.formplugin.reg.common.RegKeyEventBasePlugin;

/**
 * @description: 转正评估关键事件移动端插件
 */
public final class RegKeyEventMobPlugin extends RegKeyEventBasePlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);

        OperationResult operationResult = e.getOperationResult();
        // A missing or failed result returns early, so neither the list nor the count is
        // refreshed.
        if (null == operationResult || !operationResult.isSuccess()) {
            return;
        }
        if ("save".equals(e.getOperateKey())) {

            IFormView parentView = this.getView().getParentView();
            // 父页面为转正自助移动端单据时，刷新其关键事件列表
            if (parentView != null && "hdm_regselfhelpbill_mob".equals(parentView.getFormShowParameter().getFormId())) {
                keyEventList();
            }

            // 刷新转正自助单的关键事件数量
            RegPeronalBillHelper.getInstance().refreshKeyEventCountForRegSelfBill(getView());
        }
    }

    private void keyEventList() {
        // Reads the parent view again without a null check; the only caller runs this after
        // confirming that the parent exists and has the matching form id.
        IFormView parentView = this.getView().getParentView();
        DynamicObject dataEntity = parentView.getModel().getDataEntity();
        ProbationKeyEventService.getInstance().showFormKeyEventListByMob(parentView, dataEntity);
    }
}
