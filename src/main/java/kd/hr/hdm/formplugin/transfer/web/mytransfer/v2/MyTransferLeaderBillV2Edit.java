/*
 * Lists the three flex panel keys the anchor-binding base plugin patches for this form; nothing
 * else is overridden.
 */
package kd.hr.hdm.formplugin.transfer.web.mytransfer.v2;

import kd.sdk.hr.common.plugin.BaseAnchorItemBindPlugin;

public class MyTransferLeaderBillV2Edit extends BaseAnchorItemBindPlugin {

    @Override
    public String[] getFlexPatch() {
        return new String[]{"contentpanelflex", "flexpanelap", "contentpanel"};
    }
}
