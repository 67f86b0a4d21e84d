/*
 * Supplies anchor settings for a transfer application form: the flex panels to patch, an extra
 * attachment panel anchor, and the anchors to hide, chosen by the form's organization.
 */
package kd.hr.hdm.formplugin.transfer.web.mytransfer.v2;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.hr.hdm.formplugin.transfer.web.common.TransferAnchorKeyUtils;
import kd.sdk.hr.common.plugin.BaseAnchorItemBindPlugin;

public class MyTransferApplyBillV2Edit extends BaseAnchorItemBindPlugin {

    @Override
    public String[] getFlexPatch() {
        return new String[]{"contentpanelflex", "flexpanelap", "flexpanelap13", "contentpanel"};
    }

    @Override
    protected Set<String> getExtraAnchorKeys() {
        return Stream.of("attachmentpanel").collect(Collectors.toSet());
    }

    @Override
    protected Set<String> getInvisibleAnchorKeys(){
        // org_id must hold a value, because a null here fails when it is unboxed to long.
        long orgId = (Long)getModel().getValue("org_id");
        return TransferAnchorKeyUtils.getInvisibleAnchorKeys(orgId);
    }


}
