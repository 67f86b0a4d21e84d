/*
 * Registers this plugin as click listener on the expand and collapse panels and vectors of the
 * job-level section, in both the transfer-in and transfer-out groups. Clicks go straight to the
 * base class, and pre-bind handling is left empty.
 */
package kd.hr.hdm.formplugin.transfer.mobile.base;

import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.form.container.Container;
import kd.bos.form.control.Vector;

public final class TransferJobLevelAuditMobPlugin extends AbstractMobBillPlugIn {

    /**
     * Each direction uses four keys: a panel and a vector for down and the same pair for up.
     */
    private static final String TRANSFERIN_PANEL_DOWN = "transferinpaneldown";
    private static final String TRANSFERIN_VECTOR_DOWN = "transferin_vectorap_down";
    private static final String TRANSFERIN_PANEL_UP = "transferinpanelup";
    private static final String TRANSFERIN_VECTOR_UP = "transferin_vectorap_up";
    private static final String TRANSFEROUT_PANEL_DOWN = "transferoutpaneldown";
    private static final String TRANSFEROUT_VECTOR_DOWN = "transferout_vectorap_down";
    private static final String TRANSFEROUT_PANEL_UP = "transferoutpanelup";
    private static final String TRANSFEROUT_VECTOR_UP = "transferout_vectorap_up";
    private static final String TRANSFEROUT_JOBINFO_PANNEL = "jobinfopanel";

    /**
     * The transfer-out list includes the jobinfopanel container alongside field keys.
     */
    private static final String[] TRANSFERIN_CONTROL_FIELDS =
            {"ajoborg","ajobscm","ajobseq","ajobfamily","ajobclass","ajobgradescm","ajoblevelscm"};
    private static final String[] TRANSFEROUT_CONTROL_FIELDS =
            {"bjoborg","bjobgradescm","bjoblevelscm",TRANSFEROUT_JOBINFO_PANNEL};

    @Override
    public void registerListener(EventObject e) {
        // All eight controls must exist in the layout, since none is null-checked before a
        // listener is added.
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
        // Clicks on the registered controls go to the base implementation unchanged.
        super.click(evt);
    }

    @Override
    public void beforeBindData(EventObject e) {

    }
}
