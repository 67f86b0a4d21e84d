/*
 * Edit plugin for the transfer application bill: it tells the anchor-binding base class which flex
 * panels to patch, which extra anchors to add and which anchors to hide. After binding, it
 * re-shows the submit buttons when the bill status is "A". Before the form opens, it sets a
 * localized caption.
 */
package kd.hr.hdm.formplugin.transfer.web.apply.v2;

import java.util.EventObject;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hdm.formplugin.transfer.web.common.TransferAnchorKeyUtils;
import kd.sdk.hr.common.plugin.BaseAnchorItemBindPlugin;

public class TransferApplyBillV2Edit extends BaseAnchorItemBindPlugin {

    /**
     * These container keys go to the base class as the flex panels whose anchor items are bound.
     */
    public String[] getFlexPatch() {
        return new String[]{"contentpanelflex","flexpanelap","flexpanelap13", "contentpanel"};
    }

    protected Set<String> getExtraAnchorKeys() {
        // "attachmentpanel" is not among the standard anchor keys, so it is added here as an extra
        // anchor.
        return Stream.of("attachmentpanel").collect(Collectors.toSet());
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        //刷新出来的时候暂存的按钮要展现出来
        String billStatus = (String) this.getModel().getValue("billstatus");
        // The submit buttons are re-shown only for status "A". Any other status leaves their
        // visibility as the base class set it.
        if ("A".equals(billStatus)) {
            this.getView().setVisible(true, new String[]{"bar_submit", "bar_submiteffect"});
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        FormShowParameter parameter = e.getFormShowParameter();
        parameter.setCaption(ResManager.loadKDString("新增调动代申请", "TransferApplyBillV2Edit_0", "hr-hdm-formplugin", new Object[0]));
    }

    protected Set<String> getInvisibleAnchorKeys() {
        // The hidden anchors depend on the bill's org. The salary anchor is added to them when the
        // view lacks salary permission.
        long orgId = (Long) this.getModel().getValue("org_id");
        Set<String> invisibleKeys = TransferAnchorKeyUtils.getInvisibleAnchorKeys(orgId);
        // hide salary info without salary permission
        if (!TransferAnchorKeyUtils.hasSalaryPerm(this.getView())) {
            invisibleKeys.add("fs_salaryinfo");
        }
        return invisibleKeys;
    }
}
