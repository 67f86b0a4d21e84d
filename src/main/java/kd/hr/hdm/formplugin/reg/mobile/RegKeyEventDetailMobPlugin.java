/*
 * Shows one regularization key event in mobile view. Before the form opens, it looks up the
 * event's name by the primary key in the show parameter and uses it as the caption. After binding,
 * it refreshes the page whose id arrives in the grandfatherpageid custom param and sends that
 * page's actions to the client.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.reg.repository.RegKeyEventRepository;

/**
 * 转正申请重点事件查看单
 */
public final class RegKeyEventDetailMobPlugin extends AbstractMobBillPlugIn {


    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        BillShowParameter parameter = (BillShowParameter) e.getSource();
        Object pkId = parameter.getPkId();
        // If no record matches or the name is empty, the form keeps its default caption.
        String name = this.getNameByPkId(pkId);
        if (HRStringUtils.isNotEmpty(name)) {
            parameter.setCaption(name);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        this.refreshGrandfather();
    }

    private String getNameByPkId(Object pkId) {
        QFilter qFilter = new QFilter("id", "=", pkId);
        // No sort order is given. Only the name of the first match is used.
        DynamicObject[] keyEvents = RegKeyEventRepository.getInstance().query("name",new QFilter[]{qFilter},null);
        if (keyEvents != null && keyEvents.length > 0) {
            return keyEvents[0].getString("name");
        }
        return null;
    }

    private void refreshGrandfather() {
        String grandfatherPageId = (String) this.getView().getFormShowParameter().getCustomParam("grandfatherpageid");
        // The refresh runs only when the opener passed grandfatherpageid. The view found for it is
        // used without a null check.
        if (grandfatherPageId != null) {
            IFormView grandfatherView = this.getView().getView(grandfatherPageId);
            grandfatherView.invokeOperation("refresh");
            // The refresh runs on the other page's view, so its actions are sent back with this
            // response to reach the client.
            this.getView().sendFormAction(grandfatherView);
        }
    }
}
