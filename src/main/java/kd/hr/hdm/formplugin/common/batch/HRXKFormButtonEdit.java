/*
 * Hides the xkbar_modify control on the bill form each time, before the form's data is bound.
 */
package kd.hr.hdm.formplugin.common.batch;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

public final class HRXKFormButtonEdit extends HRCoreBaseBillEdit {

    private final static String XKBAR_MODIFY = "xkbar_modify";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        this.getView().setVisible(false, XKBAR_MODIFY);
    }

}
