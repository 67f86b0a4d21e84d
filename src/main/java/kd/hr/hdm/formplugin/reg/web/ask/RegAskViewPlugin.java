/*
 * Fills a read-only view of one inquiry reply. Before data binding it loads the opinion and
 * comment of the detail record named by the detailsId show parameter and writes them into the
 * model.
 */
package kd.hr.hdm.formplugin.reg.web.ask;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hdm.business.application.reg.service.helper.RegAskServiceHelper;

public final class RegAskViewPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String detailsId = (String) formShowParameter.getCustomParam("detailsId");
        // detailsId arrives as a string and is parsed to a long, and only the two shown fields are
        // queried.
        DynamicObject detailsObject = RegAskServiceHelper.getAskDetailsServiceHelper().queryOne("opinion,comment", Long.valueOf(detailsId));
        String opinion = detailsObject.getString("opinion");
        String comment = detailsObject.getString("comment");
        this.getModel().setValue("opinion", opinion);
        this.getModel().setValue("comment", comment);
    }
}
