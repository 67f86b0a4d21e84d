/*
 * Fills in the mobile audit view of a single part-time application. After data binding it writes
 * the applicant's photo and a "{name}'s part-time application" title into whichever of the parent
 * workflow view's header controls exist, then pushes those parent changes to the client. It next
 * looks up the chargers of the applicant's admin organisation and stores them in porgleader. The
 * expand and collapse labels, panels and vectors are registered for clicks, but click only hands
 * off to the base class.
 */
package kd.hr.hdm.formplugin.parttime.mobile;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;

public final class ParttimeAuditMobEdit extends AbstractMobBillPlugIn {
    private static final String LBL_DOWN = "lbl_down";
    private static final String LBL_UP = "lbl_up";
    private static final String LBL_DOWN1 = "lbl_down1";
    private static final String LBL_UP1 = "lbl_up1";
    private static final String VECTOR_DOWN = "vector_down";
    private static final String VECTOR_UP = "vector_up";
    private static final String VECTOR_DOWN1 = "vector_down1";
    private static final String VECTOR_UP1 = "vector_up1";
    private static final String PANEL_DOWN = "panel_down";
    private static final String PANEL_UP = "panel_up";
    private static final String PANEL_DOWN1 = "panel_down1";
    private static final String PANEL_UP1 = "panel_up1";
    /**
     * 更多信息flex
     */
    private static final String MORE_FIELD_FLEX1 = "more_field_flex1";
    private static final String MORE_FIELD_FLEX2 = "more_field_flex2";

    /**
     * Each getControl result is used without a null check, so every listed key must exist on this
     * form or registration throws a NullPointerException.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Label lblDown = this.getControl(LBL_DOWN);
        lblDown.addClickListener(this);
        Label lblUp = this.getControl(LBL_UP);
        lblUp.addClickListener(this);
        Label lblDown1 = this.getControl(LBL_DOWN1);
        lblDown1.addClickListener(this);
        Label lblUp1 = this.getControl(LBL_UP1);
        lblUp1.addClickListener(this);
        Container panelDown = this.getControl(PANEL_DOWN);
        panelDown.addClickListener(this);
        Container panelUp = this.getControl(PANEL_UP);
        panelUp.addClickListener(this);
        Container panelDown1 = this.getControl(PANEL_DOWN1);
        panelDown1.addClickListener(this);
        Container panelUp1 = this.getControl(PANEL_UP1);
        panelUp1.addClickListener(this);
        Vector vectorDown = this.getControl(VECTOR_DOWN);
        vectorDown.addClickListener(this);
        Vector vectorUp = this.getControl(VECTOR_UP);
        vectorUp.addClickListener(this);
        Vector vectorDown1 = this.getControl(VECTOR_DOWN1);
        vectorDown1.addClickListener(this);
        Vector vectorUp1 = this.getControl(VECTOR_UP1);
        vectorUp1.addClickListener(this);
    }

    /**
     * Runs after the model is bound, so bb_em_tid and bb_po_adminorg already hold the bill's
     * values when they are read.
     */
    @Override
    public void afterBindData(EventObject object) {
        super.afterBindData(object);
        setDefaultControl();
    }

    /**
     * 设置默认显示内容
     */
    private void setDefaultControl() {
        // 给父视图主标题赋值
        IFormView wfMobView = this.getView().getParentView();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String personName = dataEntity.getString("bb_em_tid.name");
        // The parent is the workflow mobile view that hosts this bill. When the bill is opened
        // without one, the header update is skipped, but the org leader lookup below still runs.
        if (!Objects.isNull(wfMobView)) {
            String url = dataEntity.getString("bb_em_tid.headsculpture");
            // Turns the stored head portrait path into a full URL. The same URL goes to both the
            // applierimg and imageap_photo controls, and the same title goes to both title labels,
            // because different parent layouts expose different control keys.
            String imageFullUrl = HRImageUrlUtil.getImageFullUrl(url);
            Label billNameLab = wfMobView.getControl("billname");
            String title = ResManager.loadKDString("{0}的兼职申请单",
                "ParttimeAuditMobEdit_0", "hr-hdm-formplugin",
                new Object[]{personName});
            Image applierImg = wfMobView.getControl("applierimg");
            if (!Objects.isNull(applierImg)) {
                applierImg.setUrl(imageFullUrl);
            }
            if (!Objects.isNull(billNameLab)) {
                billNameLab.setText(title);
            }
            Image imageapPhoto = wfMobView.getControl("imageap_photo");
            if (!Objects.isNull(imageapPhoto)) {
                imageapPhoto.setUrl(imageFullUrl);
            }
            Label labelapTitle = wfMobView.getControl("labelap_title");
            if (!Objects.isNull(labelapTitle)) {
                labelapTitle.setText(title);
            }
            Label labelapTitlePosition = wfMobView.getControl("labelap_title_position");
            if (!Objects.isNull(labelapTitlePosition)) {
                // The position subtitle is hidden only when the parent layout actually has that
                // control.
                wfMobView.setVisible(Boolean.FALSE, "labelap_title_position");
            }
            // The changes were made on the parent view, not on this one, so they are sent as a
            // form action through this view's response to reach the client.
            this.getView().sendFormAction(wfMobView);
        }
        setPrimaryLeaderInfo();
    }

    /**
     * 带出组织负责人
     */
    private void setPrimaryLeaderInfo() {
        // A value of 0 means no admin organisation, or one without a boid. In that case no charger
        // lookup is made and porgleader keeps its current value.
        long orgId = this.getModel().getDataEntity().getLong("bb_po_adminorg.boid");
        if (orgId != 0) {
            // The lookup takes a list, so the single org id is wrapped. The result is a list of
            // charger ids, possibly several.
            List<Long> orgChargers = ITransferBillService.getInstance().getOrgChargers(Collections.singletonList(orgId));
            if (!CollectionUtils.isEmpty(orgChargers)) {
                // All charger ids are written at once as an array. An empty or null result leaves
                // the field unchanged rather than clearing it.
                this.getModel().setValue("porgleader", orgChargers.toArray());
            }
        }
    }

    /**
     * No key-specific handling happens here. Clicks on the registered controls get only the base
     * class behaviour.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
    }
}
