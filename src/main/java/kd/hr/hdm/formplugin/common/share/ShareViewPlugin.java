/*
 * Bill plugin for shared viewing that passes the pre-open event to its base class unchanged.
 */
package kd.hr.hdm.formplugin.common.share;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.events.PreOpenFormEventArgs;

/**
 * 共享查看
 */
public final class ShareViewPlugin extends AbstractBillPlugIn {
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
    }

}
