/*
 * Mobile embedded-panel plugin for the my-transfer apply form that takes the parent's org id and
 * passes it through TransferEmbedPanelHelper's fallback, logging with this class's own logger.
 */
package kd.hr.hdm.formplugin.transfer.mobile.mytransfer;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.formplugin.transfer.common.TransferEmbedPanelHelper;
import kd.hr.hdm.formplugin.transfer.mobile.apply.v2.TransferApplyEmbedPanelMobEditPlugin;

public class MyTransferApplyEmbedPanelMobEditPlugin extends TransferApplyEmbedPanelMobEditPlugin {

    private static final Log LOG = LogFactory.getLog(MyTransferApplyEmbedPanelMobEditPlugin.class);

    @Override
    protected long getOrgId() {
        long baseOrgId = super.getOrgId();
        return TransferEmbedPanelHelper.getOrgIdWithFallback(baseOrgId, LOG);
    }
}
