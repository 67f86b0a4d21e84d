/*
 * Hides the right-hand main panel of the part-time side workflow bill when the page is opened as
 * an approval view.
 */
package kd.hr.hdm.formplugin.parttime.web;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

/**
 * 兼职附加流程单 单据界面插件
 */
public final class ParttimeSideWorkflowPlugin extends HRCoreBaseBillEdit {

    /**
     * 右面板
     */
    private static final String RIGHT_MAIN_PANEL = "rightmainpanel";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs after the parent's binding, so the panel state is set once the base data binding
        // has finished.
        setWorkflowVisible();
    }

    /**
     * 审批查看页面隐藏右侧面板
     */
    private void setWorkflowVisible() {
        boolean auditView = TransferCommonUtil.isAuditView(getView());

        if (auditView) {
            // 审批页面隐藏流程面板
            getView().setVisible(Boolean.FALSE, RIGHT_MAIN_PANEL);
        }
    }
}
