/*
 * Mobile regularization audit plugin built on RegAuditV2MobPlugin. It derives status and type from
 * the evaluation guidance (regcomment) after load, and fills the labor relation status when
 * regcomment changes. It also filters the regcategory picker by the chosen guidance. Panel and
 * attachment display is left entirely to the parent class.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hdm.business.application.common.service.helper.PersonnelChangeServiceHelper;
import kd.hr.hdm.business.domain.reg.service.bill.IRegBillService;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.sdk.hr.hdm.common.enums.reg.RegCommentEnum;

/**
 * 转正申请移动端插件
 *
 */
public final class RegSelfAuditV2MobPlugin extends RegAuditV2MobPlugin implements BeforeF7SelectListener {


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // The F7 listener is attached only when the form has a regcategory field.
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
        // Runs after each data load so the derived status and type exist before the form binds.
        IRegBillService.getInstance().setLabStatusAndTypeByRegComment(getModel().getDataEntity());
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
            // Only regcomment id 1010 fills the status; id 1020, other ids, a cleared value or a
            // missing affaction leave ba_e_laborrelstatus unchanged.
            if (regComment != null && !RegCommentEnum.DISAGREE.getId().equals(regComment.getLong("id"))) {
                if (RegCommentEnum.AGREE.getId().equals(regComment.getLong("id"))) {
                    DynamicObject affaction = getModel().getDataEntity().getDynamicObject("affaction");
                    if (affaction == null) {
                        return;
                    }
                    List<DynamicObject> laborrelStatusList = PersonnelChangeServiceHelper.getLaborrelstatusDyByAffaction(affaction);
                    // The first returned status is used; an empty result changes nothing.
                    if (HRCollUtil.isNotEmpty(laborrelStatusList)) {
                        getModel().setValue("ba_e_laborrelstatus", laborrelStatusList.get(0));
                    }
                }
            }
        }
    }

    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if("regcategory".equals(name)) {
            // With no guidance chosen the category list opens unfiltered.
            if(ObjectUtils.isEmpty(getModel().getValue("regcomment"))){
                return;
            }
            Object regComment = ((DynamicObject) getModel().getValue("regcomment")).getPkValue();
            // Shows only categories whose group equals the guidance's primary key; for example, pk
            // 5 shows group 5 only.
            QFilter qFilter = new QFilter("group", "=", regComment);
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            showParameter.getListFilterParameter().setFilter(qFilter);
        }
    }

}
