/*
 * Sets toolbar button visibility on a batch transfer entry form. It uses the form's own status,
 * whether the entry is saved, the entry's transfer status and the parent form's status. All three
 * buttons are hidden first, and then one branch shows the right ones. A final billstatus check can
 * add the modify button on top of that.
 */
package kd.hr.hdm.formplugin.transfer.web.batch;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.enums.TransferStatusEnum;
import kd.hr.hdm.common.transfer.util.TransferJudgementUtil;

/**
 * <pre>
 * description:批量调动申请单分录编辑插件
 *
 * </pre>
 */
public final class EntryButtonEdit extends HRCoreBaseBillEdit {

    private final static String BAR_MODIFY = "bar_modify";
    private final static String BARITEMAP = "baritemap";

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);

        IDataModel model = this.getModel();
        IFormView view = this.getView();
        Object pkId = model.getValue("id");
        // transferstatus is compared with equals below, so it must be non-null when the entry has
        // an id.
        String transferStatus = (String) model.getValue("transferstatus");
        // 分录页面状态
        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        // 先进行按钮的隐藏
        view.setVisible(Boolean.FALSE,
                "donothing_close", BARITEMAP, BAR_MODIFY);
        // 父页面状态
        IFormView parentView = view.getParentView();
        // The entry form must be opened from a parent view, because its status decides whether
        // modify is allowed.
        OperationStatus parentStatus = parentView.getFormShowParameter().getStatus();
        if (TransferJudgementUtil.ADDNEW.test(operationStatus) || TransferJudgementUtil.VIEW.test(operationStatus)) {
            // A null or 0 id marks an entry that is not saved yet, so close and BARITEMAP are
            // shown instead of modify.
            if (pkId == null || (Long)pkId == 0) {
                view.setVisible(Boolean.TRUE, "donothing_close", BARITEMAP);
            } else {
                // 分录状态为“待调动”，并且父页面为编辑状态
                if (transferStatus.equals(TransferStatusEnum.TO_TRANSFER.getStatus()) && TransferJudgementUtil.EDIT.test(parentStatus)) {
                    // Modify appears only for a "to transfer" entry whose parent form is in edit
                    // status.
                    view.setVisible(Boolean.TRUE, "donothing_close", BAR_MODIFY);
                } else {
                    view.setVisible(Boolean.TRUE, "donothing_close");
                }
            }
        } else {
            // Any other form status, for example edit, shows close and BARITEMAP.
            view.setVisible(Boolean.TRUE, "donothing_close", BARITEMAP);
        }
        // 单据状态为G且父页面为编辑状态时可修改
        String value = (String) model.getValue("billstatus");
        // This check runs after the branches and only adds buttons; billstatus "G" with a parent
        // in edit status shows BAR_MODIFY whatever was decided above.
        if (value.equals("G") && TransferJudgementUtil.EDIT.test(parentStatus)) {
            view.setVisible(Boolean.TRUE, "donothing_close", BAR_MODIFY);
        }
    }

}
