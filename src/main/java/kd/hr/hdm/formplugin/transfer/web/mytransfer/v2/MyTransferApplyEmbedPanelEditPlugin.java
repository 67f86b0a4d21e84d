/*
 * Changes the parent transfer embed panel plugin only in how the organization id is resolved.
 */
package kd.hr.hdm.formplugin.transfer.web.mytransfer.v2;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.formplugin.transfer.common.TransferEmbedPanelHelper;
import kd.hr.hdm.formplugin.transfer.web.apply.v2.TransferApplyEmbedPanelEditPlugin;

/**
 * @descr 我申请的调动嵌入异动编辑插件
 */
public class MyTransferApplyEmbedPanelEditPlugin extends TransferApplyEmbedPanelEditPlugin {

    private static final Log LOG = LogFactory.getLog(MyTransferApplyEmbedPanelEditPlugin.class);

    @Override
    protected long getOrgId() {
           long baseOrgId = super.getOrgId();
           // The parent's id and this class's logger go to the helper, and its result is returned
           // unchanged.
           return TransferEmbedPanelHelper.getOrgIdWithFallback(baseOrgId, LOG);
        }
}
