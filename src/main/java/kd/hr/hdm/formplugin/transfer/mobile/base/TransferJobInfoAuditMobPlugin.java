/*
 * Registers this plugin as click listener on the expand and collapse panels and vectors of the
 * job-info section, for both the transfer-in and transfer-out groups. Clicks reach the base class
 * unchanged, and pre-bind handling is empty.
 */
package kd.hr.hdm.formplugin.transfer.mobile.base;

import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.form.container.Container;
import kd.bos.form.control.Vector;

public final class TransferJobInfoAuditMobPlugin extends AbstractMobBillPlugIn {
    /**
     * Each direction has four keys: a panel and a vector for collapsing and the same pair for
     * expanding.
     */
    private static final String TRANSFERIN_PANEL_DOWN = "transferinpaneldown";
    private static final String TRANSFERIN_VECTOR_DOWN = "transferin_vectorap_down";
    private static final String TRANSFERIN_PANEL_UP = "transferinpanelup";
    private static final String TRANSFERIN_VECTOR_UP = "transferin_vectorap_up";
    private static final String TRANSFEROUT_PANEL_DOWN = "transferoutpaneldown";
    private static final String TRANSFEROUT_VECTOR_DOWN = "transferout_vectorap_down";
    private static final String TRANSFEROUT_PANEL_UP = "transferoutpanelup";
    private static final String TRANSFEROUT_VECTOR_UP = "transferout_vectorap_up";

    private static final String[] TRANSFERIN_CONTROL_FIELDS =
            {"abaselocation", "ba_su_superior", "arealityorgleader"};
    private static final String[] TRANSFEROUT_CONTROL_FIELDS =
            {"bb_po_workplace", "bb_su_superior", "borgleader"};

    @Override
    public void registerListener(EventObject e) {
        // The layout must contain all eight controls, since each is used without a null check.
        // Registering here routes their clicks to click.
        super.registerListener(e);
        Container transferInPanelDown = this.getControl(TRANSFERIN_PANEL_DOWN);
        Vector transferInVectorDown = this.getControl(TRANSFERIN_VECTOR_DOWN);
        Container transferInPanelUp = this.getControl(TRANSFERIN_PANEL_UP);
        Vector transferInVectorUp = this.getControl(TRANSFERIN_VECTOR_UP);

        Container transferOutPanelDown = this.getControl(TRANSFEROUT_PANEL_DOWN);
        Vector transferOutVectorDown = this.getControl(TRANSFEROUT_VECTOR_DOWN);
        Container transferOutPanelUp = this.getControl(TRANSFEROUT_PANEL_UP);
        Vector transferOutVectorUp = this.getControl(TRANSFEROUT_VECTOR_UP);

        transferInPanelDown.addClickListener(this);
        transferInVectorDown.addClickListener(this);
        transferInPanelUp.addClickListener(this);
        transferInVectorUp.addClickListener(this);

        transferOutPanelDown.addClickListener(this);
        transferOutVectorDown.addClickListener(this);
        transferOutPanelUp.addClickListener(this);
        transferOutVectorUp.addClickListener(this);

    }

    @Override
    public void click(EventObject evt) {
        // Adds nothing to the base click handling.
        super.click(evt);
    }


    @Override
    public void beforeBindData(EventObject e) {
    }



}
