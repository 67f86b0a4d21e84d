/*
 * Base plugin for regularization bills that keeps dependent fields consistent as the user edits.
 * Before binding, it locks the job when a position exists and caches the organisation's
 * evaluation-job control flag in the show parameters. propertyChanged then dispatches on the
 * changed field. Category changes set the comment and the postpone field requirements. Comment
 * changes clear the effective date, may drop the category and show or hide the date.
 * Effective-date changes may reassign the category, and postpone amount or unit changes recompute
 * the derived postpone fields. The two confirm callback ids clear postpone info or the category.
 */
package kd.hr.hdm.formplugin.reg.common;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.login.utils.DateUtils;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.common.service.helper.PersonnelChangeServiceHelper;
import kd.hr.hdm.business.domain.reg.service.bill.IRegBillService;
import kd.hr.hdm.business.domain.reg.service.bill.IRegProbationService;
import kd.hr.hdm.business.helper.reg.JobPositionChangeSupport;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.util.HdmAppConfigUtil;
import kd.sdk.hr.hdm.common.enums.reg.RegCategoryEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegCommentEnum;

/**
 * @description 转正单基础插件
 */
public class RegBillBasePlugin extends AbstractBillPlugIn {

    /**
     * Callback ids for confirmation boxes; confirmCallBack matches them to decide what to clear.
     */
    private static final String POSTPONE_CHANGED_LAW_CALLBACK_ID = "POSTPONE_CHANGED_LAW_CALLBACK_ID";
    private static final String CATEGORY_CHANGED_LAW_CALLBACK_ID = "CATEGORY_CHANGED_LAW_CALLBACK_ID";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 已有岗位时职务不可编辑
        DynamicObject postDy = this.getModel().getDataEntity().getDynamicObject("ba_po_position");
        // This only disables the job field; nothing here re-enables it when there is no position.
        if (postDy != null) {
            this.getView().setEnable(false, "ba_po_job");
        }
        // The flag is stored as a custom parameter, and cacheFormShowParameter keeps it for later
        // requests. The same steps are repeated when org changes.
        long orgId = this.getModel().getDataEntity().getLong("org.id");
        boolean evaluationJobIsCtr = HdmAppConfigUtil.getHpfsEvaluationJobIsCtrByOrgId(orgId);
        this.getView().getFormShowParameter().setCustomParam("evaluationjobisctr", evaluationJobIsCtr);
        this.getView().cacheFormShowParameter();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        // Only the first entry of the change set is examined for every case below.
        ChangeData changeData = e.getChangeSet()[0];
        switch (e.getProperty().getName()) {
            // Clearing the employee leaves the position and job information as it is; only a
            // non-empty new value triggers initialisation.
            case "bb_em_tid":
                // 人员变更后，初始化岗位信息、职位信息
                if (!ObjectUtils.isEmpty(changeData.getNewValue())) {
                    new JobPositionChangeSupport(getModel(), getView()).initPositionJobInfo();
                }
                break;

            case "regcategory":
                serviceForChangeRegCategory(changeData);
                break;
            case "b_effectivedate":
                // 实际转正日期不允许清空
                if (changeData.getNewValue() == null) {
                    // Puts the previous date back, so the field can be changed but never emptied.
                    // The category check below then runs on the restored or new date.
                    getModel().setValue("b_effectivedate", changeData.getOldValue());
                }
                serviceForChangeEffectDate();
                break;
            case "regcomment":
                serviceForChangeRegComment(changeData);
                break;
            case "postponeprobation":
            case "postponeprobationunit":
                // 延长转正期变更，重新计算延期信息
                serviceForChangePostponeProbation();
                break;
            case "ba_e_laborrelstatus":
                // 联动设置用工关系状态默认值
                if (changeData.getNewValue() == null) {
                    DynamicObject regBill = getModel().getDataEntity();
                    // 只有转正才按异动类型设置
                    if (RegCommentEnum.AGREE.getId().equals(regBill.getLong("regcomment.id"))) {
                        DynamicObject affAction = regBill.getDynamicObject("affaction");
                        if (!HRObjectUtils.isEmpty(affAction)) {
                            // item1 maps action ids to labor relation statuses. The first status
                            // listed for the bill's action becomes the default.
                            Tuple<Map<Long, List<DynamicObject>>, Map<Long, List<DynamicObject>>> statusAndTypeMapping =
                                    PersonnelChangeServiceHelper.getLabTypeAndStatusByAffActionIds(Lists.newArrayList(affAction.getLong("id")));
                            Long actionId = regBill.getLong("affaction.id");
                            Map<Long, List<DynamicObject>> labStatusMap = statusAndTypeMapping.item1;
                            List<DynamicObject> labStatusList = labStatusMap.get(actionId);
                            // 为空才去设置值
                            if (regBill.get("ba_e_laborrelstatus") == null && CollectionUtils.isNotEmpty(labStatusList) ) {
                                regBill.set("ba_e_laborrelstatus", labStatusList.get(0));
                            }
                        }
                    }
                    else {
                        // 非转正时取变更前的用工关系状态
                        regBill.set("ba_e_laborrelstatus", getModel().getValue("bb_e_laborrelstatus"));
                    }
                }
                // Runs on every change of this field, not only on clearing, so
                // ba_e_laborrelstatus_id always mirrors the selected status.
                if (null != getModel().getValue("ba_e_laborrelstatus")) {
                    // 赋值用工关系状态ID
                    long laborrelstatusId = ((DynamicObject) getModel().getValue("ba_e_laborrelstatus")).getLong("id");
                    getModel().setValue("ba_e_laborrelstatus_id", laborrelstatusId);
                }
                break;
            case "ba_e_laborreltype":
                // 联动设置用工关系类型默认值
                if (changeData.getNewValue() == null) {
                    DynamicObject dataEntity = getModel().getDataEntity();
                    // Delegates choosing the default type to the bill service, which works from
                    // the data entity.
                    IRegBillService.getInstance().setLabStatusAndTypeByRegComment(dataEntity);
                }
                break;
            case "ba_e_laborreltype_id":
                    // 联动设置用工关系类型默认值
                    if (changeData.getNewValue() == null) {
                        if (null != getModel().getValue("ba_e_laborreltype")) {
                            // 赋值用工关系类型ID
                            long laborreltypeId = ((DynamicObject) getModel().getValue("ba_e_laborreltype")).getLong("id");
                            getModel().setValue("ba_e_laborreltype_id", laborreltypeId);
                        }
                    }
                break;
            // These four cases fall through to one handler that reacts to whichever organisation,
            // position or job field changed.
            case "acompany":
                // 申请公司
            case "ba_po_adminorg":
                // 申请部门
            case "ba_po_position":
                // 申请岗位
            case "ba_po_job":
                // 申请职务
                new JobPositionChangeSupport(getModel(), getView()).handleFieldChange(e);
                break;
            case "org":
                // 人事管理组织
                long orgId = this.getModel().getDataEntity().getLong("org.id");
                boolean evaluationJobIsCtr = HdmAppConfigUtil.getHpfsEvaluationJobIsCtrByOrgId(orgId);
                this.getView().getFormShowParameter().setCustomParam("evaluationjobisctr", evaluationJobIsCtr);
                this.getView().cacheFormShowParameter();
                break;

            default:
                break;
        }
    }

    /**
     * Recomputes only when the category is POSTPHONE; for any other category the postpone fields
     * are left as they are.
     */
    private void serviceForChangePostponeProbation() {
        DynamicObject regBill = getModel().getDataEntity();
        DynamicObject regCategory = regBill.getDynamicObject("regcategory");
        if (regCategory != null && RegCategoryEnum.POSTPHONE.getId().equals(regCategory.getLong("id"))) {
            Map<String, Object> postponeInfoMap = IRegProbationService.getInstance().getPostponeInfoOfEdit(regBill);
            getModel().setValue("postponedate", postponeInfoMap.get("postponedate"));
            getModel().setValue("probationex", postponeInfoMap.get("probationex"));
            getModel().setValue("probationunitex", postponeInfoMap.get("probationunitex"));
            getModel().setValue("probationexview", postponeInfoMap.get("probationexview"));
        }
    }

    /**
     * 转正分类变更
     *
     * @param changeData changeData
     */
    private void serviceForChangeRegCategory(ChangeData changeData) {
        // The new value is null when the category is cleared. The requirement update still runs
        // first, which also clears the postpone info, before the method returns.
        DynamicObject regCategory = (DynamicObject) changeData.getNewValue();
        // 延长转正期/时间单位必录控制
        setDelayInfoControlByRegCategory(regCategory);
        if (ObjectUtils.isEmpty(regCategory)) {
            return;
        }
        // A category's group_id is the comment it belongs to, so choosing a category also sets the
        // matching comment.
        getModel().setValue("regcomment", regCategory.getLong("group_id"));

        // For the postpone category, the postpone unit defaults to the bill's probation unit. Any
        // other category checks the actual date against the predicted date instead.
        if (RegCategoryEnum.POSTPHONE.getId().equals(regCategory.getLong("id"))) {
            // 延长转正期时间单位默认取试用期单位
            DynamicObject regBill = getModel().getDataEntity();
            String postponeProbationUnit = regBill.getString("probationunit");
            getModel().setValue("postponeprobationunit", postponeProbationUnit);
        }
        else {
            // 实际转正日期和预计转正日期
            validateEffectDateBeforePreDate();
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // 转正单-清除延长转正信息
        boolean confirmed = MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult());
        if (confirmed && HRStringUtils.equals(POSTPONE_CHANGED_LAW_CALLBACK_ID, callBackId)) {
            clearPostponeInfo();
        }

        // The category is cleared only after the user confirms with Yes.
        if (confirmed && HRStringUtils.equals(CATEGORY_CHANGED_LAW_CALLBACK_ID, callBackId)) {
            getModel().setValue("regcategory", null);
        }
    }

    /**
     * 根据转正分类控制延长转正信息的必录性
     *
     * @param regCategory 转正分类
     */
    private void setDelayInfoControlByRegCategory(DynamicObject regCategory) {
        DecimalEdit postponeProbation = this.getView().getControl("postponeprobation");
        ComboEdit postponeProbationUnit = this.getView().getControl("postponeprobationunit");

        // For example, choosing the postpone category makes the extension amount and unit
        // required. Choosing any other category or clearing it makes them optional and empties the
        // postpone fields.
        if (regCategory != null && RegCategoryEnum.POSTPHONE.getId().equals(regCategory.getLong("id"))) {
            // 申请延长转正期 申请时间单位
            postponeProbation.setMustInput(true);
            postponeProbationUnit.setMustInput(true);
        }
        else {
            postponeProbation.setMustInput(false);
            postponeProbationUnit.setMustInput(false);
            clearPostponeInfo();
        }
    }

    /**
     * 清空延长转正信息（除了分类）
     */
    private void clearPostponeInfo() {
        // The category itself is not touched; only the values derived from or entered for the
        // extension are emptied.
        getModel().setValue("postponeprobation", null);
        getModel().setValue("postponedate", null);
        getModel().setValue("probationexview", null);
        getModel().setValue("probationex", null);
        getModel().setValue("probationunitex", null);
    }

    /**
     * 校验实际转正日期与预计转正日期冲突提示
     */
    private void validateEffectDateBeforePreDate() {
        String formId = this.getView().getFormShowParameter().getFormId();

        // The hdm_regbasebill form never shows this tip.
        if ("hdm_regbasebill".equals(formId)) {
            return;
        }

        DynamicObject regBill = getModel().getDataEntity();

        Date effectDate = regBill.getDate("b_effectivedate");

        Date preDate = regBill.getDate("preactualdate");

        // For example, predicted 30 June and actual 15 June gives preDate after effectDate. A tip
        // appears unless the category is INADVANCE. No tip appears when the category is empty.
        if (effectDate != null && preDate != null && preDate.after(effectDate)) {
            DynamicObject regCategory = getModel().getDataEntity().getDynamicObject("regcategory");
            if (regCategory != null && !RegCategoryEnum.INADVANCE.getId().equals(regCategory.getLong("id"))) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("实际转正日期早于预转正日期，但转正分类不是“提前转正”，请再次确认。",
                                "RegBaseBillPlugin_18", "hr-hdm-formplugin", new Object[0]));
            }
        }
    }

    /**
     * 根据实际转正日期设置转正分类
     */
    private void serviceForChangeEffectDate() {
        DynamicObject dataEntity = this.getView().getModel().getDataEntity();
        DynamicObject regCommentObj = dataEntity.getDynamicObject("regcomment");
        Date effectDate = dataEntity.getDate("b_effectivedate");
        Date preActualDate = (Date) this.getView().getModel().getValue("preactualdate");

        // Acts only when the comment id is 1010 and both dates are set. Same day sets category
        // 1010, an earlier actual date sets 1020, and a later actual date leaves the category
        // unchanged.
        if (null != regCommentObj && RegCommentEnum.AGREE.getId().equals(regCommentObj.getLong("id")) && null != effectDate && null != preActualDate) {
            if (DateUtils.isSameDay(effectDate, preActualDate)) {
                getModel().setValue("regcategory", RegCategoryEnum.NOMAL.getId());
            }
            else if (effectDate.before(preActualDate)) {
                getModel().setValue("regcategory", RegCategoryEnum.INADVANCE.getId());
            }
        }
    }

    /**
     * 转正意见变更
     *
     * @param changeData changeData
     */
    private void serviceForChangeRegComment(ChangeData changeData) {
        DynamicObject newValue = (DynamicObject) changeData.getNewValue();
        getModel().setValue("b_effectivedate", null);
        setRegCategoryValueByRegCommentChange(newValue);
        executeRegComment(newValue);

        // After any comment change, category and effective date are made editable again whatever
        // the new comment is.
        getView().setEnable(Boolean.TRUE, "regcategory", "b_effectivedate");
    }

    /**
     * 转正意见变更时，转正分类不属于该意见则清空转正分类
     *
     * @param regComment 转正意见
     */
    private void setRegCategoryValueByRegCommentChange(DynamicObject regComment) {
        DynamicObject regCategory = getModel().getDataEntity().getDynamicObject("regcategory");
        if (regCategory == null) {
            return;
        }

        // Clears the category only when a new comment exists and differs from the category's
        // group_id; clearing the comment keeps the category.
        long regCommentId = regCategory.getLong("group_id");
        if (regComment != null && regComment.getLong("id") != regCommentId) {
            getModel().setValue("regcategory", null);
        }
    }

    /**
     * 根据转正意见控制实际转正日期
     *
     * @param regComment 转正意见dy
     */
    protected void executeRegComment(DynamicObject regComment) {
        DateEdit effectDate = this.getView().getControl("b_effectivedate");
        // For an empty comment, only the requirement is dropped; the field's visibility is left as
        // it was.
        if (ObjectUtils.isEmpty(regComment)) {
            effectDate.setMustInput(false);
            return;
        }

        // Comment id 1010 shows the date, makes it required and empties postpone info; any other
        // id makes it optional and hides it.
        if (RegCommentEnum.AGREE.getId().equals(regComment.getLong("id"))) {
            // 转正,显示实际转正日期
            this.getView().setVisible(Boolean.TRUE, "b_effectivedate");
            clearPostponeInfo();
            effectDate.setMustInput(true);
        }
        else {
            effectDate.setMustInput(false);
            this.getView().setVisible(Boolean.FALSE, "b_effectivedate");
        }
    }

}
