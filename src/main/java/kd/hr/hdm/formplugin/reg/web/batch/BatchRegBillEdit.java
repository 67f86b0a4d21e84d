/*
 * Runs the edit form of a batch probation-confirmation bill, where each row of "entryentity" holds
 * one employee. Rows come either from JSON passed by the opening page or from the stored bill.
 * Change handlers keep each row's "regcomment", "regcategory", "b_effectivedate" and
 * "ba_e_laborrelstatus" in step, and the same fields narrow the F7 lookups. Before an operation
 * runs, the handler checks that the bill still exists, that its status allows the step and that
 * every row passes batch validation, and it cancels otherwise. After a successful save, submit,
 * submit-and-effect or withdraw, the form switches to view mode and refreshes.
 */
package kd.hr.hdm.formplugin.reg.web.batch;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.application.common.service.helper.PersonnelChangeServiceHelper;
import kd.hr.hdm.business.application.reg.service.helper.validator.BatchRegValidateHelper;
import kd.hr.hdm.business.domain.reg.repository.RegEntryRepository;
import kd.hr.hdm.business.domain.reg.service.bill.IBatchRegBillService;
import kd.hr.hdm.business.domain.reg.service.bill.IRegBillService;
import kd.hr.hdm.business.domain.utils.RetryUtil;
import kd.hr.hdm.common.constants.AffactionConstants;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.entity.DataValidateBuilder;
import kd.hr.hdm.common.transfer.enums.TransferOperateTypeEnum;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.transfer.util.TransferJudgementUtil;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.hr.hdm.common.util.EntityPropertyUtil;
import kd.hr.hdm.formplugin.reg.web.applybill.RegPageUtils;
import kd.hr.hdm.formplugin.reg.web.tools.RegBillDrawLabelUtil;
import kd.sdk.hr.hdm.common.enums.reg.RegCategoryEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegCommentEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegDateUnitEnum;
import kd.sdk.hr.hpfs.utils.ChgActionUtils;
import kd.sdk.hr.hpfs.utils.PerChgBillTplLoadUtils;

import org.apache.commons.lang3.time.StopWatch;

/**
 * 描述： 批量转正编辑页面
 */
public final class BatchRegBillEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {

    /**
     * 功能说明 日志记录器
     */
    private static final Log LOGGER = LogFactory.getLog(BatchRegBillEdit.class);

    /**
     * Operation keys for which beforeDoOperation first reloads the bill by primary key and cancels
     * when it is gone. "save" is not in the set, so saving a bill that was never stored is not
     * blocked by this check.
     */
    private static final Set<String> VALIDATE_DATA_EXIST_OP_SET = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList("submit", "submiteffect",
                    "unsubmit", "donothing_retry",
                    "donothing_terminate")));

    /**
     * Registers this form as the F7 listener so beforeF7Select can narrow each lookup list. The
     * first three controls are cast and used without a null check, so they must exist in the
     * layout.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit regcomment = (BasedataEdit) this.getView().getControl("regcomment");
        BasedataEdit regcategory = (BasedataEdit) this.getView().getControl("regcategory");
        BasedataEdit affaction = (BasedataEdit) this.getView().getControl("affaction");
        regcomment.addBeforeF7SelectListener(this);
        regcategory.addBeforeF7SelectListener(this);
        affaction.addBeforeF7SelectListener(this);

        // 劳动关系状态
        BasedataEdit laborrelstatus = (BasedataEdit) this.getView().getControl("ba_e_laborrelstatus");
        // The labour relation status control may be missing from the layout, so the listener is
        // only added when the control is found.
        if (laborrelstatus != null) {
            laborrelstatus.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Before the data is shown, this rebuilds the display-only columns of every row, shows or
     * hides controls by form status, and locks effective dates that must not be edited.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        DynamicObjectCollection entry = (DynamicObjectCollection) this.getModel().getValue("entryentity");
        for (DynamicObject dynamicObject : entry) {
            // "seq" is 1-based while model row indexes are 0-based, so seq 1 maps to row 0.
            int row = dynamicObject.getInt("seq") - 1;
            // The text is the probation value followed directly by the name RegDateUnitEnum
            // returns for the unit code, with no separator between them.
            model.setValue("probationtext",
                    model.getValue("probation", row) + RegDateUnitEnum.getName((String) model.getValue("probationunit", row)),
                    row);
            // Every row is expected to have an employee, whose "name" is copied into the display
            // column "personname".
            model.setValue("personname", ((DynamicObject) model.getValue("bb_em_tid", row)).getString("name"), row);
            // In add-new status every row's effective date starts locked. propertyChanged unlocks
            // it when the row's comment id becomes 1010.
            if (TransferJudgementUtil.ADDNEW.test(view.getFormShowParameter().getStatus())) {
                view.setEnable(Boolean.FALSE, row, new String[]{ "b_effectivedate" });
            }
        }

        this.setBillStatusLabelWithColorful((String) this.getModel().getValue("billstatus"));

        this.setAuditPanelVisible(this.getModel(), this.getView());

        // "regstatus" is shown only in view mode. In any other mode it is hidden, and rows whose
        // comment id is 1020 get their effective date locked.
        if (TransferJudgementUtil.VIEW.test(view.getFormShowParameter().getStatus())) {
            view.setVisible(Boolean.TRUE, "regstatus");
        } else {
            view.setVisible(Boolean.FALSE, "regstatus");
            setRealityRegDateEnable();
        }

    }

    /**
     * Only the first entry of the change set is read, so rowIndex and newValue describe that first
     * change only.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        ChangeData changeData = e.getChangeSet()[0];
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        Object newValue = changeData.getNewValue();
        int rowIndex = changeData.getRowIndex();
        String fieldName = e.getProperty().getName();
        switch (fieldName) {
            // Both fields recompute the row from the current "regcomment" value, not from the new
            // value of whichever field changed.
            case "affaction":
            case "regcomment":
                DynamicObject dynamicObject = (DynamicObject) this.getModel().getValue("regcomment", rowIndex);
                // With no comment, the effective date is locked and the method returns, so
                // setLaborRelStatus does not run and the labour relation status keeps its value.
                if (dynamicObject == null) {
                    view.setEnable(Boolean.FALSE, rowIndex, new String[]{"b_effectivedate"});
                    return;
                }
                long regCommentId = dynamicObject.getLong("id");
                // Id 1010 unlocks the effective date and drops a category that belongs to another
                // comment group. A row that had no category gets the expected date "preactualdate"
                // as its effective date and the normal category as its default.
                if (regCommentId == RegCommentEnum.AGREE.getId()) {
                    view.setEnable(Boolean.TRUE, rowIndex, new String[]{"b_effectivedate"});
                    DynamicObject regcategory = (DynamicObject) this.getModel().getValue("regcategory", rowIndex);
                    // A category belongs to a comment through its "group" reference. When the
                    // group id differs from the comment id, the category is reset to null.
                    if (null != regcategory
                            && dynamicObject.getLong("id") != regcategory.getDynamicObject("group").getLong("id")) {
                        model.setValue("regcategory", null, rowIndex);
                    }
                    // This tests the category read before the reset above, so a mismatching
                    // category is only cleared, not replaced by the default. Setting the normal
                    // category re-enters this handler under "regcategory".
                    if (regcategory == null) {
                        model.setValue("b_effectivedate", model.getValue("preactualdate", rowIndex), rowIndex);
                        // 默认正常转正
                        model.setValue("regcategory", RegCategoryEnum.NOMAL.getId(), rowIndex);
                    }
                }
                // Id 1020 clears and locks the effective date and drops a category from another
                // group. Unlike 1010, it sets no default category.
                if (regCommentId == RegCommentEnum.DISAGREE.getId()) {
                    model.setValue("b_effectivedate", null, rowIndex);
                    view.setEnable(Boolean.FALSE, rowIndex, new String[]{"b_effectivedate"});
                    DynamicObject regcategory = (DynamicObject) this.getModel().getValue("regcategory", rowIndex);
                    if (null != regcategory
                            && dynamicObject.getLong("id") != regcategory.getDynamicObject("group").getLong("id")) {
                        model.setValue("regcategory", null, rowIndex);
                    }

                }

                // 劳动关系状态
                setLaborRelStatus(rowIndex, regCommentId);
                break;
            case "regcategory":
                // Choosing a category first fills an empty comment from the category's group. That
                // write re-enters this handler under "regcomment" for the same row.
                DynamicObject regCategory = (DynamicObject) newValue;
                // 删除 转正类别时，不执行后续逻辑
                if (null == newValue) {
                    return;
                }
                DynamicObject regComment = regCategory.getDynamicObject("group");
                if (null == model.getValue("regcomment", rowIndex)) {
                    model.setValue("regcomment", regComment, rowIndex);
                }
                // The normal category always takes the expected date as its effective date,
                // overwriting any date already entered.
                if (RegCategoryEnum.NOMAL.getId().equals(regCategory.getPkValue())) {
                    model.setValue("b_effectivedate", model.getValue("preactualdate", rowIndex), rowIndex);
                }
                // 校验实际转正日期
                validateEffectDate(model, view, rowIndex);
                break;
            // The category is derived from the chosen date against the expected date. The same day
            // gives the normal category, an earlier date gives the early category, and a later
            // date leaves the category as it is. For example, with an expected date on day 15, a
            // date on day 10 sets INADVANCE.
            case "b_effectivedate":
                // 校验实转日期和预转正日期
                Date preactualdate = (Date) model.getValue("preactualdate", rowIndex);
                Date actualDate = (Date) newValue;
                if (null == newValue || null == preactualdate) {
                    return;
                }
                // Both dates pass through TransferCommonUtil.formatDate and are compared as the
                // resulting values, not with Date.equals.
                boolean equals = TransferCommonUtil.formatDate.apply(preactualdate)
                        .equals(TransferCommonUtil.formatDate.apply(actualDate));
                if (equals) {
                    model.setValue("regcategory", RegCategoryEnum.NOMAL.getId(), rowIndex);
                    return;
                }

                // 比预转正日期早的话,更新为提前转正
                if (actualDate.before(preactualdate)) {
                    model.setValue("regcategory", RegCategoryEnum.INADVANCE.getId(), rowIndex);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * For comment id 1020 the labour relation status is cleared. For 1010 it takes the first
     * status PersonnelChangeServiceHelper returns for the row's change action. Any other id leaves
     * it untouched.
     */
    private void setLaborRelStatus(int rowIndex, long regCommentId) {
        if (regCommentId == RegCommentEnum.DISAGREE.getId()) {
            // 清空劳动关系状态
            this.getModel().setValue("ba_e_laborrelstatus", null, rowIndex);
        } else if (regCommentId == RegCommentEnum.AGREE.getId()) {
            // 根据变动事由设置值
            DynamicObject affaction = (DynamicObject) this.getModel().getValue("affaction", rowIndex);
            if (HRObjectUtils.isEmpty(affaction)) {
                return;
            }
            List<DynamicObject> laborrelStatusList = PersonnelChangeServiceHelper.getLaborrelstatusDyByAffaction(
                    affaction);
            // An empty result from the helper leaves the current status in place instead of
            // clearing it.
            if (HRCollUtil.isNotEmpty(laborrelStatusList)) {
                this.getModel().setValue("ba_e_laborrelstatus", laborrelStatusList.get(0), rowIndex);
            }
        }
    }

    /**
     * 校验实际转正日期（提前转正下，实际转正日期需早于预转正日期）
     *
     * @param model
     * @param view
     */
    private void validateEffectDate(IDataModel model, IFormView view, int rowIndex) {
        DynamicObject regcategoryDy = (DynamicObject) model.getValue("regcategory", rowIndex);
        Date preactualdate = (Date) model.getValue("preactualdate", rowIndex);
        Date actualDate = (Date) model.getValue("b_effectivedate", rowIndex);
        // The check applies only to the early category with a date set. For example, an expected
        // date on day 15 and an effective date on day 20 clears the date and shows the error,
        // while the same day passes because after() is false.
        if (regcategoryDy != null && (regcategoryDy.getLong("id") == RegCategoryEnum.INADVANCE.getId()) && actualDate != null) {
            // 晚于预转正日期时清空实际转正日期
            if (actualDate.after(preactualdate)) {
                model.setValue("b_effectivedate", null, rowIndex);
                view.showErrorNotification(ResManager.loadKDString("提前转正下，实际转正日期需早于预转正日期，请重新选择", "", "", new Object[0]));
            }
        }
    }

    /**
     * 填充单据后调用
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        if (HRCollUtil.isNotEmpty(entryEntity)) {
            // The two display columns were written in beforeBindData. Their business-changed flag
            // is reset so these programmatic values are not counted as edits to the row.
            entryEntity.forEach(dynamicObject -> EntityPropertyUtil.setBizChanged(dynamicObject, false, new String[]{ "probationtext", "personname" }));
        }
        // The per-row bill number column "ebillno" is always hidden, although initEntryData fills
        // it.
        getView().setVisible(false,new String[]{"ebillno"});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Rows are filled from the "data" custom parameter only when "isAdd" is present and false.
        // Afterwards "isAdd" is set to true, so a later new-data event on the same show parameter
        // does not fill the rows again.
        IFormView view = this.getView();
        Object isAdd = view.getFormShowParameter().getCustomParam("isAdd");
        if (isAdd == null || (Boolean) isAdd) {
            return;
        }
        // 页面传递的数据
        JSONArray data = (JSONArray) view.getFormShowParameter().getCustomParam("data");

        initEntryData(data);
        view.getFormShowParameter().setCustomParam("isAdd", true);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // On Yes, the callback id is used as the operation key and invoked again, with
        // "afterconfirm" set to "true" and the current app id passed as operation variables. Any
        // other answer does nothing.
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            //映射，传值
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("afterconfirm", "true");
            operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
            this.getView().invokeOperation(callBackId, operateOption);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        // 校验单据的状态是否正常
        if(VALIDATE_DATA_EXIST_OP_SET.contains(operateKey)) {
            // Only "billstatus" is queried, by the form's primary key. A null result or an id of 0
            // means the bill is no longer stored, and the operation is cancelled before any
            // key-specific check.
            DynamicObject batchRegBill = IBatchRegBillService.getInstance().queryOne("billstatus", (Long) getModel().getDataEntity().getPkValue());
            if (batchRegBill == null || batchRegBill.getLong("id") == 0) {
                this.getView().showErrorNotification(
                    ResManager.loadKDString("数据已不存在，请刷新页面。","BatchRegList_0","hr-hdm-formplugin",new Object[0]));
                args.setCancel(true);
                return;
            }
        }

        switch (operateKey) {
            case "save":
                beforeSaveAndSubmitValidate(args, TransferOperateTypeEnum.SAVE);
                break;
            case "submit":
                // The submit and submit-and-effect status checks read the in-memory data entity of
                // the form. Each returns false after cancelling, so batch row validation is
                // skipped.
                if (!submitStatusValidate(args, this.getModel().getDataEntity())) {
                    return;
                }
                beforeSaveAndSubmitValidate(args, TransferOperateTypeEnum.SUBMIT);
                break;
            case "submiteffect":
                if (!submitEffectStatusValidate(args, this.getModel().getDataEntity())) {
                    return;
                }
                beforeSaveAndSubmitValidate(args, TransferOperateTypeEnum.SUBMITEFFECT);
                break;
            case "unsubmit":
                // 撤回校验
                Object pkValue = getModel().getDataEntity().getPkValue();
                DynamicObject batchRegBill = IBatchRegBillService.getInstance()
                        .queryOne("billstatus", (Long) pkValue);
                IRegBillService.getInstance().beforeValidateUnSubmit(this, args, batchRegBill.getString("billstatus"));
                break;
            case "import_entrydata_hr":
                // 未选择录入 人事管理组织
                if (this.getModel().getValue("org") == null) {
                    this.getView().showErrorNotification(ResManager.loadKDString(
                            "请先录入“人事管理组织”，再导入人员。", "BatchPartTimeEntryImportEdit_1",
                            "hr-hdm-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                break;
            case "donothing_retry":
                // 勾选行重试
                boolean select = RetryUtil.checkSelectRows(this.getView());
                args.setCancel(!select);
                break;
            case "donothing_terminate":
                // Terminate always cancels its own operation after opening the
                // "hdm_regbatchtermconfirm" form with the bill's primary key.
                RegPageUtils.showTerminateConfirm(this, "hdm_regbatchtermconfirm",
                        new Object[]{ getModel().getDataEntity().getPkValue() }, "true");
                args.setCancel(true);
                break;
            default:
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // A missing or failed operation result skips every follow-up below.
        if (null == args.getOperationResult() || !args.getOperationResult().isSuccess()) {
            return;
        }
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        // 单据操作后，自动转为查看态
        if (HRStringUtils.equals(operateKey, "save") || HRStringUtils.equals(operateKey, "submit") ||
                HRStringUtils.equals(operateKey, "submiteffect")) {
            this.getView().setStatus(OperationStatus.VIEW);
            this.getView().invokeOperation("refresh");
        }

        // 撤回后，自动刷新
        if (HRStringUtils.equals(operateKey, "unsubmit")) {
            this.getView().setStatus(OperationStatus.VIEW);
            this.getView().invokeOperation("refresh");
        }

        // After a successful retry, RetryUtil.retry is run on this view with "hpb" and
        // "hdm_regbasebill".
        if ("donothing_retry".equals(args.getOperateKey())) {
            RetryUtil.retry(this.getView(), "hpb", "hdm_regbasebill");
        }
    }

    /**
     * 提交、保存操作前校验
     *
     * @param args
     * @param operateTypeEnum
     */
    private void beforeSaveAndSubmitValidate(BeforeDoOperationEventArgs args,
                                             TransferOperateTypeEnum operateTypeEnum) {

        // The rows are copied into a new list, which is passed both to the validator builder and
        // to the batch validation.
        List<DynamicObject> entryData =
                Lists.newArrayList(this.getModel().getEntryEntity("entryentity"));

        // 待转正人员信息不能为空
        if (HRCollUtil.isEmpty(entryData)) {
            this.getView()
                    .showErrorNotification(
                            ResManager.loadKDString("待转正人员信息不能为空，发起批量转正申请时至少存在一行完整的待转正人员信息。",
                                    "BatchRegBillEdit_0", "hr-hdm-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }

        // 校验构造
        List<DataValidate<DynamicObject>> dataValidates = DataValidateBuilder.builderCollection(entryData);
        // 统一校验
        BatchRegValidateHelper.saveAndSubmitValidate(this.getModel().getDataEntity(), entryData, dataValidates);
        // 构造展示数据
        Map<String, Object> valResultInfo =
                BatchRegValidateHelper.buildOperateInfoByValResult(dataValidates, operateTypeEnum);
        // A nonzero "failperson" count opens "hdm_batchregoperateresult" as a modal with the
        // summary and cancels the operation. A count of zero lets the operation continue.
        if (((Integer) valResultInfo.get("failperson")) != 0) {
            TransferPageUtil.showFormViewOfModal(this.getView(), "hdm_batchregoperateresult",
                    valResultInfo);
            args.setCancel(true);
        }
    }

    /**
     * 批量生成单据编码
     *
     * @param data
     * @return
     */
    private List<String> generateBillNo(JSONArray data) {
        // One empty entry object is built per input element so the code rule service returns
        // exactly one number per element. initEntryData matches each number to its row by index,
        // and the elapsed nanoseconds are logged.
        StopWatch stopWatch = new StopWatch("generateBillNo");
        stopWatch.start();
        // 每条数据对应一个空单据对象
        List<DynamicObject> entryRegBillList = data.stream()
                .map(temp -> RegEntryRepository.getInstance().generateEmptyDynamicObject()).collect(Collectors.toList());

        // 使用编码规则批量生成单号
        List<String> numbers = CodeRuleServiceHelper.getNumbers("hdm_entryregbill", entryRegBillList);

        // 打印生成日志
        stopWatch.stop();
        LOGGER.info("generateBillNo cost time:{}", stopWatch.getNanoTime());
        return numbers;
    }

    /**
     * 功能描述: 初始化表格数据
     *
     * @param data
     */
    private void initEntryData(JSONArray data) {
        IDataModel model = this.getModel();
        // 对于分录、行不触发值改等事件。
        model.beginInit();

        // 批量生成
        List<String> billNoList = generateBillNo(data);

        //批量创建行
        StopWatch stopWatch = new StopWatch("BatchTegBillEdit_initEntryData");
        stopWatch.start();
        // endInit must pair with beginInit on every exit, including this early return for an empty
        // array.
        if (0 == data.size()) {
            model.endInit();
            return;
        }
        // Rows are created in one batch, so row i, data element i and bill number i always line
        // up.
        getModel().batchCreateNewEntryRow("entryentity", data.size());
        for (int row = 0; row < data.size(); row++) {
            JSONObject returnData = (JSONObject) data.get(row);
            // Each element must carry "data" holding "employeeAttachInfo" and "ermanfileMap". The
            // row index is written back into ermanfileMap.
            Map<String, Object> returnMap = (Map<String, Object>) returnData.get("data");
            JSONObject employeeAttachInfo = (JSONObject) returnMap.get("employeeAttachInfo");
            JSONObject ermanfileMap = (JSONObject) returnMap.get("ermanfileMap");
            ermanfileMap.put("row", row);
            // The header "org" takes each row's org in turn, so after the loop it holds the last
            // row's value. Each row's "entryorg" is copied from it at the end of that row's pass,
            // so it gets that row's own org.
            model.setValue("org", ermanfileMap.get("org_id"));
            // 设置分录单号
            model.setValue("ebillno", billNoList.get(row), row);
            // 使用带有id的方法
            model.setValue("bb_em_tid", ermanfileMap.get("employee_id"), row);
            model.setValue("trialstartdate", TransferCommonUtil.string2Date.apply((String) employeeAttachInfo.get("trialstartdate")), row);
            model.setValue("probation", employeeAttachInfo.get("probation"), row);
            model.setValue("probationunit", employeeAttachInfo.get("probationunit"), row);
            // Change events are suppressed during init, so the display text is built here directly
            // instead of by the change handlers.
            model.setValue("probationtext", employeeAttachInfo.get("probation") + RegDateUnitEnum.getName((String) employeeAttachInfo.get("probationunit")), row);
            model.setValue("preactualdate", TransferCommonUtil.string2Date.apply((String) employeeAttachInfo.get("preactualdate")), row);
            model.setValue("isviewflow", "0", row);
            // Because init suppresses events, setting the change action here does not run
            // propertyChanged or setLaborRelStatus for these rows.
            model.setValue("affaction", AffactionConstants.REG_AFFACTION_NEW, row);

            model.setValue("bb_po_adminorg", ermanfileMap.get("adminorg_id"), row);
            model.setValue("ba_e_laborreltype", ermanfileMap.get("laborreltype_id"), row);
            model.setValue("bdependencytype", ermanfileMap.get("dependencytype_id"), row);
            model.setValue("bb_em_tid", ermanfileMap.get("employee_id"), row);
            model.setValue("bb_po_position", ermanfileMap.get("position_id"), row);
            model.setValue("bb_po_adminorgbo", ermanfileMap.get("adminorg_id"), row);
            model.setValue("bb_po_positionbo", ermanfileMap.get("position_id"), row);
            model.setValue("bb_po_job", ermanfileMap.get("job_id"), row);

            DynamicObject regBillDy = model.getEntryRowEntity("entryentity", row);
            // With the employee set, PerChgBillTplLoadUtils.changeEmployee is called on the row
            // entity with null as the previous employee and the new one as the current.
            if (regBillDy.getDynamicObject("bb_em_tid") != null) {
                PerChgBillTplLoadUtils.changeEmployee(regBillDy, null, regBillDy.getDynamicObject("bb_em_tid"));
            }
            model.setValue("entryorg", model.getValue("org"), row);
        }
        model.endInit();
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        IDataModel model = this.getModel();
        ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        // Every lookup is forced to single selection before the field-specific filters are added.
        listShowParameter.setMultiSelect(false);
        String fieldName = beforeF7SelectEvent.getProperty().getName();
        int row = beforeF7SelectEvent.getRow();
        // The category list is limited to the row's comment group. With no comment chosen, the
        // list stays unfiltered.
        if (fieldName.equals("regcategory")) {
            DynamicObject regcomment = (DynamicObject) model.getValue("regcomment", row);
            if (regcomment != null) {
                long id = regcomment.getLong("id");
                QFilter qFilter = new QFilter("group", "=", id);
                beforeF7SelectEvent.addCustomQFilter(qFilter);
            }
        } else if ("affaction".equals(fieldName)) {
            // The change action list is limited to the ids ChgActionUtils reports as enabled for
            // "hdm_regbasebill", and "businessvalue" is passed as "1" to the list form.
            List<Long> affactionIds = ChgActionUtils.getActionEnableByEntityId("hdm_regbasebill");

            beforeF7SelectEvent.getFormShowParameter().setCustomParam("businessvalue", "1");
            beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "in", affactionIds));
        } else if ("ba_e_laborrelstatus".equals(fieldName)) {
            // 劳动关系状态
            DynamicObject affaction = (DynamicObject)model.getValue("affaction", row);
            if (affaction == null) {
                return;
            }

            // 根据变动事项 过滤劳动关系状态
            List<Long> laborrelstatusList = PersonnelChangeServiceHelper.getLaborrelstatusByAffaction(affaction);
            // With no change action, or when no statuses are found for it, the labour relation
            // status list stays unfiltered.
            if (laborrelstatusList == null || laborrelstatusList.size() <= 0) {
                return;
            }
            beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "in", laborrelstatusList));
        }
    }

    /**
     * 转正意见为 1020 的分录行，不可编辑实转日期
     */
    private void setRealityRegDateEnable() {
        // Each row's comment id is read through the "regcomment.id" path. Rows with 1020 lock
        // their effective date, using seq minus 1 as the row index.
        DynamicObjectCollection value = (DynamicObjectCollection) this.getModel().getValue("entryentity");
        value.forEach(temp -> {
            int seq = temp.getInt("seq");
            if (temp.getLong("regcomment.id") == RegCommentEnum.DISAGREE.getId()) {
                getView().setEnable(Boolean.FALSE, seq - 1, "b_effectivedate");
            }
        });
    }

    /**
     * 设置单据状态的底色字样
     *
     * @param labelValue
     */
    private void setBillStatusLabelWithColorful(String labelValue) {
        // The label metadata is rebuilt from the status value and pushed to the view. The coloured
        // label shows only in view mode, while "lbregstatus" is always made visible.
        LabelAp statusLabel = RegBillDrawLabelUtil.setBillStatusLabelWithColorful("lblbiillstatus", labelValue);
        this.getView().updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
        if (TransferJudgementUtil.VIEW.test(this.getView().getFormShowParameter().getStatus())) {
            this.getView().setVisible(Boolean.TRUE, statusLabel.getKey());
        } else {
            this.getView().setVisible(Boolean.FALSE, statusLabel.getKey());
        }
        this.getView().setVisible(Boolean.TRUE, "lbregstatus");
    }

    /**
     * 设置流程框是否显示
     *
     * @param model
     */
    private void setAuditPanelVisible(IDataModel model, IFormView view) {
        // The right panel is shown only when "issubmit" is true and the form is not opened as an
        // audit view. The cast requires "issubmit" to be non-null.
        if ((boolean) model.getValue("issubmit") && !TransferCommonUtil.isAuditView(this.getView())) {
            view.setVisible(Boolean.TRUE, "rightmainpanel");
        } else {
            view.setVisible(Boolean.FALSE, "rightmainpanel");
        }
    }

    /**
     * 提交操作前的单据状态校验
     *
     * @param args
     * @param batchRegBill
     */
    private boolean submitStatusValidate(BeforeDoOperationEventArgs args, DynamicObject batchRegBill) {
        // Only the status codes "A" and "G" pass, matching the two statuses named in the error
        // message. Any other status shows the message and cancels.
        String billStatus = batchRegBill.getString("billstatus");
        // 是否为暂存或待重新提交状态
        if (!("A".equals(billStatus) || "G".equals(billStatus))) {
            String msg = ResManager.loadKDString("只能提交单据状态为“暂存”“待重新提交”的单据。", "BatchRegList_5", "hr-hdm-formplugin", new Object[0]);
            this.getView().showErrorNotification(msg);
            args.setCancel(true);
            return false;
        }

        return true;
    }

    /**
     * 提交并生效操作前的单据状态校验
     *
     * @param args
     * @param batchRegBill
     */
    private boolean submitEffectStatusValidate(BeforeDoOperationEventArgs args, DynamicObject batchRegBill) {
        // Only status "A" passes. Every other status, including "G", which submit still accepts,
        // shows the message and cancels.
        String billStatus = batchRegBill.getString("billstatus");
        // 是否为暂存状态
        if ("A".equals(billStatus)) {
            return true;
        }

        String msg = ResManager
                .loadKDString("只能提交并生效单据状态为“暂存”的单据。", "BatchRegList_2", "hr-hdm-formplugin", new Object[0]);
        this.getView().showErrorNotification(msg);
        args.setCancel(true);
        return false;
    }
}
