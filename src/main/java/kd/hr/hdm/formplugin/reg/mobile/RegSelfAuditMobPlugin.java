/*
 * Mobile regularization audit plugin built on RegAuditMobPlugin. After load it derives status and
 * type from the evaluation guidance (regcomment). Before binding, it hides either the read-only or
 * the editable panels, depending on whether the workflow node allows field edits. After binding,
 * it sets attachment visibility, date and postponement rules, and embeds the employee detail page.
 * Changing regcomment can fill the labor relation status from affaction. The regcategory picker is
 * filtered by the chosen regcomment, and the viewworksum operation opens the work summary form.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.EventObject;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hdm.business.application.common.service.helper.PersonnelChangeServiceHelper;
import kd.hr.hdm.business.domain.reg.service.bill.IRegBillService;
import kd.hr.hdm.business.domain.reg.service.bill.IRegProbationService;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.formplugin.reg.web.applybill.RegularBaseUtils;
import kd.sdk.hr.hdm.common.enums.reg.RegBillStatusEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegCategoryEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegCommentEnum;

/**
 * 转正申请移动端插件
 *
 */
public final class RegSelfAuditMobPlugin extends RegAuditMobPlugin implements BeforeF7SelectListener {


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // All six controls are used without null checks, so the form must contain them; their
        // clicks reach click, which only defers to the parent class.
        Label lblDown = getControl("lbl_down");
        Vector vectorapDown = getControl("vectorap_down");
        Label lblUp = getControl("lbl_up");
        Vector vectorapUp = getControl("vectorap_up");
        Container panelDown = getControl("paneldown");
        Container panelUp = getControl("panelup");
        lblDown.addClickListener(this);
        vectorapDown.addClickListener(this);
        lblUp.addClickListener(this);
        vectorapUp.addClickListener(this);
        panelDown.addClickListener(this);
        panelUp.addClickListener(this);

        // The F7 listener is attached only when the form has a regcategory field, so
        // beforeF7Select sees events for that field alone.
        BasedataEdit regCateGory = (BasedataEdit) this.getView().getControl("regcategory");
        if (regCateGory != null) {
            regCateGory.addBeforeF7SelectListener(this);
        }
    }

    /**
     * 加载数据后事件
     * 根据reg_comment评估指引,设置 转正状态和转正类型
     * @param e
     */
    public void afterLoadData(EventObject e) {
        // Runs after each data load, before binding, so the derived values are ready when the
        // panels are set up.
        IRegBillService.getInstance().setLabStatusAndTypeByRegComment(getModel().getDataEntity());
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
    }

    /**
     * 实体对象数据绑定前事件
     * @param e
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The parent prepares binding first; the visibility set here then applies to the same
        // controls.
        setDefaultControl();
    }

    /**
     * 实体对象数据绑定完成后事件
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Order is attachment panel, then effective-date and postponement rules, then the embedded
        // employee page.
        setHrAttachment();
        setPostponeInfoByRegCategory();
        showAskPage();
    }

    /**
     * 评估指引变为同意时，根据变动操作带出用工关系状态
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        final String property = e.getProperty().getName();
        final String regCommentKey = "regcomment";
        DynamicObject regComment;
        if (regCommentKey.equals(property)) {
            regComment = getModel().getDataEntity().getDynamicObject("regcomment");
            // Only regcomment id 1010 fills the status; id 1020, any other id, or a cleared value
            // leaves ba_e_laborrelstatus unchanged.
            if (regComment != null && !RegCommentEnum.DISAGREE.getId().equals(regComment.getLong("id"))) {
                if (RegCommentEnum.AGREE.getId().equals(regComment.getLong("id"))) {
                    DynamicObject affaction = getModel().getDataEntity().getDynamicObject("affaction");
                    // With no change action there is nothing to look up, so the current status
                    // stays.
                    if (affaction == null) {
                        return;
                    }
                    List<DynamicObject> laborrelStatusList = PersonnelChangeServiceHelper.getLaborrelstatusDyByAffaction(affaction);
                    // Takes the first status returned; an empty result leaves the field as it was.
                    if (HRCollUtil.isNotEmpty(laborrelStatusList)) {
                        getModel().setValue("ba_e_laborrelstatus", laborrelStatusList.get(0));
                    }
                }
            }
        }
    }

    /**
     * 在 panelask 中展示员工的详情页面
     */
    private void showAskPage() {
        DynamicObject employeeOjb = (DynamicObject) this.getView().getModel().getValue("bb_em_tid");
        // When bb_em_tid is empty, a null employeeId is passed on to showPageNoAuth.
        Long employeeId = null == employeeOjb ? null : employeeOjb.getLong("id");
        IFormView view = RegularBaseUtils.showPageNoAuth(this, "panelask", "hdm_askdetails_layout_m", employeeId);
        // showPageNoAuth may return null, in which case no form action is sent.
        if (view != null) {
            this.getView().sendFormAction(view);
        }
    }

    /**
     * 根据评估指引和转正类别设置生效日期、延期试用期的必录与可见性
     *
     */
    private void setPostponeInfoByRegCategory() {
        DateEdit effectDate = (DateEdit) getView().getControl("b_effectivedate");
        DynamicObject dataEntity = getModel().getDataEntity();
        long regCommentId = dataEntity.getLong("regcomment.id");
        // When regcomment equals AGREE, the effective date is required. For any other guidance it
        // is hidden and made optional, so a hidden field never demands input.
        if(RegCommentEnum.AGREE.getId().equals(regCommentId)){
            effectDate.setMustInput(true);
        }else{
            getView().setVisible(false, new String[]{ "b_effectivedate" });
            effectDate.setMustInput(false);
        }
        DecimalEdit postponeProbation = (DecimalEdit) this.getView().getControl("postponeprobation");
        long regCategoryId = dataEntity.getLong("regcategory.id");
        // For the POSTPHONE category the postponement amount is required and its unit is locked;
        // for other categories the amount is optional and the unit's enabled state is left alone.
        if(RegCategoryEnum.POSTPHONE.getId().equals(regCategoryId)){
            postponeProbation.setMustInput(true);
            this.getView().setEnable(false, new String[]{"postponeprobationunit"});
        } else{
            postponeProbation.setMustInput(false);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult result = afterDoOperationEventArgs.getOperationResult();
        // Only successful operations are handled, and viewworksum is the only key acted on.
        if (result != null && result.isSuccess()) {
            String operateKey = afterDoOperationEventArgs.getOperateKey();
            switch (operateKey) {
                case "viewworksum":
                    showWorkSum(OperationStatus.VIEW);
                    break;
            }
        }
    }

    /**
     * 显示工作总结
     *
     * @param status view
     */
    private void showWorkSum(OperationStatus status) {
        // Opens hdm_regworksum_edit floating, passing the current worksum value as the custom
        // parameter message; the close callback reuses the form id as its key.
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId("hdm_regworksum_edit");
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        parameter.setCustomParam("message", getModel().getValue("worksum"));
        parameter.setCloseCallBack(new CloseCallBack(this, "hdm_regworksum_edit"));
        parameter.setStatus(status);
        parameter.setHasRight(true);
        getView().showForm(parameter);
    }

    private void setDefaultControl() {
        setAttachmentPanel();
        // Computed once so the info panels and the postponement panels agree on edit mode.
        boolean canEdit = isCanEdit();
        setRegInfoPanel(canEdit);
        setPostponeProbationPanel(canEdit);
    }

    private boolean isCanEdit() {
        // 工作流节点允许修改字段时，可编辑转正评估信息
        boolean fieldModified = IRegProbationService.getInstance().fieldModifiedOfWorkFlow(this.getView());
        if (fieldModified) {
            return true;
        } else {
            return false;
        }
    }

    private void setPostponeProbationPanel(boolean canEdit) {
        // Exactly one of the postponement view box and the edit panel is hidden.
        if (canEdit) {
            // 可编辑时隐藏延期信息查看框
            getView().setVisible(false, new String[] {"postponeinfoview"});
        } else {
            // 不可编辑时隐藏延期信息编辑面板
            getView().setVisible(false, new String[] {"postponeinfopanel"});
        }
    }

    private void setHrAttachment() {
        String billStatus = getModel().getDataEntity().getString("billstatus");
        // Bills already submitted or waiting to be resubmitted hide the HR attachment panel
        // entirely.
        if (RegBillStatusEnum.ALREADYSUBMIT.getCode().equals(billStatus)
                || RegBillStatusEnum.WAITRESUBMIT.getCode().equals(billStatus)) {
            getView().setVisible(false, new String[] {"hrattachmentpanelap"});
        } else {
            // 非已提交、待重新提交时，将附件面板数据绑定到HR附件控件
            AttachmentPanel attachment = (AttachmentPanel) getView().getControl("attachmentpanel");
            // Copies attachmentpanel's data into hrattachment only when there is some;
            // hrattachment is then used unchecked, so the form must contain it.
            if (attachment != null && (!ObjectUtils.isEmpty(attachment.getAttachmentData()))) {
                AttachmentPanel hrAttachment = (AttachmentPanel) getView().getControl("hrattachment");
                hrAttachment.bindData(attachment.getAttachmentData());
            }
        }

    }

    private void setRegInfoPanel(boolean canEdit) {
        if (canEdit) {
            // Edit mode hides the read-only info view; read-only mode instead hides the editable
            // info, affaction and HR attachment label panels.
            getView().setVisible(false, new String[] {"reginfoview"});
        } else {
            getView().setVisible(false,
                    new String[] {"reginfopanel", "affactionpanel", "hrattachmentpanellab"});
        }
    }

    private void setAttachmentPanel() {
        AttachmentPanel attachment = (AttachmentPanel) getView().getControl("attachment");
        // With at least one attachment, the defaultattachment placeholder is hidden. Otherwise the
        // attachment control is hidden and the placeholder image and text are filled.
        if (attachment != null && attachment.getAttachmentData() != null
                && attachment.getAttachmentData().size() > 0) {
            getView().setVisible(false, new String[] {"defaultattachment"});
            return;
        }
        getView().setVisible(false, "attachment");
        setAttachmentDefaultImage();
    }

    private void setAttachmentDefaultImage() {
        Image image = this.getView().getControl("attachmentdefaultimage");
        // Without the image control nothing is set, the text label included.
        if (image == null) {
            return;
        }
        image.setUrl("/images/mobile/emotion/hr_wsjcard_112_64.png");
        // The noattachment label is used unchecked once the image control exists.
        Label defaultData = this.getControl("noattachment");
        defaultData.setText(
                ResManager.loadKDString("暂无附件", "RegSelfAuditMobPlugin_6", "hr-hdm-formplugin", new Object[0]));
    }

    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        switch (name) {
            case "regcategory":
                // With no guidance chosen the category list opens unfiltered.
                if(ObjectUtils.isEmpty(getModel().getValue("regcomment"))){
                    return;
                }
                Object regComment = ((DynamicObject) getModel().getValue("regcomment")).getPkValue();
                // Limits categories to those whose group equals the chosen guidance's primary key;
                // for example, a guidance with pk 5 shows only categories with group 5.
                QFilter qFilter = new QFilter("group", "=", regComment);
                ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                showParameter.getListFilterParameter().setFilter(qFilter);
                break;
            default:
                break;
        }
    }

}
