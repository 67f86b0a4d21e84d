/*
 * Self-service bill plugin. It keeps an evaluationjobisctr flag in the form show parameter in step
 * with the selected org, and swaps the page layout when the supply form opens. After binding, it
 * fills a default probation unit and sets which buttons, attachments and postponement fields are
 * visible. The flag is computed on first bind and again whenever org changes, and each time
 * cacheFormShowParameter is called so the updated parameter is kept for later requests.
 */
package kd.hr.hdm.formplugin.reg.web.applybill;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hdm.business.domain.reg.service.bill.IRegBillService;
import kd.hr.hdm.business.domain.reg.service.bill.IRegProbationService;
import kd.hr.hdm.business.domain.utils.PageLayoutConvertUtil;
import kd.hr.hdm.common.util.HdmAppConfigUtil;
import kd.sdk.hr.hdm.common.enums.reg.RegBillStatusEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegBillTypeEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegDateUnitEnum;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 转正单自助插件
 */
public final class RegSelfHelpPlugin extends AbstractBillPlugIn {


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 是否考核的管控参数，存入缓存
        long orgId = getModel().getDataEntity().getLong("org.id");
        // The flag depends on the org's configuration, so it is looked up by the org id of the
        // current bill.
        boolean evaluationJobIsCtr = HdmAppConfigUtil.getHpfsEvaluationJobIsCtrByOrgId(orgId);
        this.getView().getFormShowParameter().setCustomParam("evaluationjobisctr", evaluationJobIsCtr);
        this.getView().cacheFormShowParameter();
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        FormShowParameter formShowParameter = e.getFormShowParameter();
        // The layout is converted only when the supply form is being opened; other forms open
        // unchanged.
        if ("hdm_regselfhelp_supply".equals(formShowParameter.getFormId())) {
            PageLayoutConvertUtil.convert(formShowParameter, "hdm_regbasebill", "selfhr", true);
        }
    }

    /**
     * 属性改变
     *
     * @param e 属性改变事件参数
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Same computation as in beforeBindData, repeated so the cached flag follows a change of
        // org.
        if ("org".equals(e.getProperty().getName())) {
            //是否考核的管控参数，存入缓存
            long orgId = getModel().getDataEntity().getLong("org.id");
            boolean evaluationJobIsCtr = HdmAppConfigUtil.getHpfsEvaluationJobIsCtrByOrgId(orgId);
            this.getView().getFormShowParameter().setCustomParam("evaluationjobisctr", evaluationJobIsCtr);
            this.getView().cacheFormShowParameter();
        }

    }

    @Override
    public void afterLoadData(EventObject e) {
        // After load, the bill service derives the label status and type from the bill's data
        // entity.
        IRegBillService.getInstance().setLabStatusAndTypeByRegComment(getModel().getDataEntity());
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The default unit is written before visibility is set; setValue changes the model itself,
        // not just the display.
        setDefaultProbationUnit();
        setVisibleOfButton();
        AttachmentPanel attachmentPanel = this.getView().getControl("attachment");
        // An attachment panel with no attachments is hidden, and a missing panel is skipped.
        if(attachmentPanel!=null && CollectionUtils.isEmpty(attachmentPanel.getAttachmentData())){
            this.getView().setVisible(Boolean.FALSE, new String[]{"attachment"});
        }
        setPostponeProbationVisible();
    }

    /**
     * 设置延长试用期相关字段的可见性
     */
    private void setPostponeProbationVisible(){
        // By default the read-only postpone view is shown and the editable postpone fields are
        // hidden. The swap happens only when the probation service's fieldModifiedOfWorkFlow
        // returns true for this view.
        this.getView().setVisible(Boolean.FALSE, new String[]{"postponeprobation", "postponeprobationunit"});
        this.getView().setVisible(Boolean.TRUE, new String[]{"postponeprobationview"});
        boolean fieldModified = IRegProbationService.getInstance().fieldModifiedOfWorkFlow(this.getView());
        if (fieldModified) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"postponeprobationview"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"postponeprobation", "postponeprobationunit"});
        }
    }


    /**
     * 控制按钮显示
     */
    private void setVisibleOfButton(){
        String billStatus = getModel().getDataEntity().getString("billstatus");

        // This method only ever shows the flow chart button and never hides it, so its default
        // state comes from the form. It appears for a rejected bill, and for passed or approving
        // bills unless the bill type is the quick-single type.
        if (!StringUtils.isEmpty(billStatus) && RegBillStatusEnum.APPROVEREJECTED.getCode().equals(billStatus)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"bar_viewflowchart"});
        }

        // 非快速单据且审批通过或审批中时，审批进度可见
        String regBillType = getModel().getDataEntity().getString("regbilltype");
        if(!RegBillTypeEnum.QUICKSINGLE.getStatus().equals(regBillType)
                && (RegBillStatusEnum.APPROVEPASSED.getCode().equals(billStatus) || RegBillStatusEnum.APPROVING.getCode().equals(billStatus))){
            this.getView().setVisible(Boolean.TRUE, new String[]{"bar_viewflowchart"});
        }
    }


    /**
     * 试用期单位为空时，默认为月
     */
    private void setDefaultProbationUnit() {
        // 试用期单位
        Object value = getModel().getValue("probationunitex");
        // Any non-empty value is kept, while null or empty text becomes the month code. The value
        // is cast to String, so this field must hold text.
        if (null != value && !StringUtils.isEmpty((String) value)) {
            return;
        }

        getModel().setValue("probationunitex", RegDateUnitEnum.MONTH.getCode());
    }
}
