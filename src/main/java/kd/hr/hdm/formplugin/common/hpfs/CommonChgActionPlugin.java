/*
 * Change-action bill edit plugin that runs the empty setDefaultAffaction hook after a new record is
 * created and again after a record is loaded, and listens to the change-action picker; its F7
 * listener hook is empty.
 */
package kd.hr.hdm.formplugin.common.hpfs;

import java.util.EventObject;

import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

/**
 * description: 公共变动动作表单插件
 *
 */
public class CommonChgActionPlugin extends HRCoreBaseBillEdit implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit affaction = this.getView().getControl("affaction");
        if (affaction != null) {
            affaction.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent args) {
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        this.setDefaultAffaction();
    }

    @Override
    public void afterLoadData(EventObject e) {
        this.setDefaultAffaction();
    }

    /**
     * Does nothing here; an override runs on both the new-record and loaded-record paths.
     */
    protected void setDefaultAffaction() {}

}
