/*
 * Handles a mobile landing form with two buttons: "view" opens the current user's most recent
 * regularization bill read-only, and "return" opens the portal home form. Both buttons are wired
 * in registerListener, and click dispatches on the control key.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.EventObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.application.reg.service.helper.RegPeronalBillHelper;
import kd.hr.hdm.business.domain.utils.PageLayoutConvertUtil;

public final class RegShowBillPlugin extends AbstractMobFormPlugin {
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Button button = this.getControl("view");
        button.addClickListener(this);
        Button returnButton = this.getControl("return");
        returnButton.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case "view":
                // 查看转正申请
                // 根据当前登录用户获取员工ID，再获取最新的转正信息
                Long employeeId = RegPeronalBillHelper.getInstance().queryEmployeeByCurrentUser();
                HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_regapplysource");
                QFilter filter = new QFilter("bb_em_tid", "in", employeeId);
                DynamicObject bill = helper.queryOne("id", new QFilter[]{filter}, "createtime desc");
                if (bill == null) {
                    break;
                }
                // 跳到移动端表单
                MobileBillShowParameter showParameter = new MobileBillShowParameter();
                showParameter.setFormId("hdm_regselfhelpbill_mob");
                // The show parameter is adapted with the hdm_regbasebill entity and the selfmob
                // key before its status, style and primary key are set.
                PageLayoutConvertUtil.convert(showParameter,"hdm_regbasebill","selfmob");
                showParameter.setBillStatus(BillOperationStatus.VIEW);
                showParameter.getOpenStyle().setShowType(ShowType.Floating);
                // A bill must have been found for this user, since its id becomes the primary key
                // of the opened form.
                showParameter.setPkId(bill.getLong("id"));
                showParameter.setHasRight(true);
                getView().showForm(showParameter);
                break;
            case "return":
                // 返回Portal
                MobileFormShowParameter parameter = new MobileFormShowParameter();
                // The portal home is opened as a floating form over the current view; this form
                // itself is not closed.
                parameter.setFormId("hrobs_mob_portalhome");
                parameter.getOpenStyle().setShowType(ShowType.Floating);
                this.getView().showForm(parameter);
                break;
            default:
                break;
        }
    }
}
