/*
 * A deprecated dialog plugin that confirms one employee's arrival at the new post on a transfer
 * bill. Before binding, it loads the bill named by the "id" custom parameter and copies its target
 * fields into the dialog model. Pressing OK runs beforeClick first, which chains validators and
 * cancels the click on any failure. A cross-date warning is the exception: it opens a confirm box,
 * and the answer either clears the date or goes straight to the effect step. click then compares
 * the bill's version with the model, and either reloads the data and lists the changed fields, or
 * saves a changed effective date and runs the bill's "effect" operation.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.application.transfer.dto.ValidateContext;
import kd.hr.hdm.business.application.transfer.service.IEffectTransferService;
import kd.hr.hdm.business.application.transfer.service.ITransferValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.ITransferConfirmDialogValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferConfirmValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferInfoChangeDialogValidatorService;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferConfirmDialogValidatorServiceImpl;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferConfirmValidatorServiceImpl;
import kd.hr.hdm.business.domain.utils.OperationServiceUtil;
import kd.hr.hdm.business.domain.utils.PermissionValidateUtil;
import kd.hr.hdm.business.infrastructure.client.haos.TransferStaffService;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.util.HdmFormViewUtil;

/**
 * 单人确认到岗
 */

@Deprecated
public final class TransferSingleNotarIzeEdit extends HRCoreBaseBillEdit {
    private static final Log LOGGER = LogFactory.getLog(TransferSingleNotarIzeEdit.class);

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // The click listener is what routes both beforeClick and click for the OK button to this
        // plugin.
        final Button btnOk = this.getControl("btnok");
        btnOk.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        // The opener must pass a non-null Long under "id"; the cast unboxes it, so a missing
        // parameter fails here.
        final long pkId = (long) this.getView().getFormShowParameter().getCustomParam("id");
        DynamicObject transferBill = getSourceBill(pkId);
        // If the query finds nothing, the model keeps its defaults and the must-input marking in
        // initConfirmData is never applied.
        if (Objects.nonNull(transferBill)) {
            initConfirmData(transferBill);
        }
    }

    /**
     * 设置字段为必填
     *
     * @param view 单据视图
     */
    private void setFieldsMustInput(IFormView view) {
        // The company is locked but still marked required, so only the value copied from the bill
        // can satisfy it.
        view.setEnable(Boolean.FALSE, new String[]{"arealitycompany"});// 实际调入公司
        BasedataEdit arealityCompany = (BasedataEdit) view.getControl("arealitycompany");
        BasedataEdit arealityOrg = (BasedataEdit) view.getControl("ba_po_adminorg");
        arealityCompany.setMustInput(true);
        arealityOrg.setMustInput(true);
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        final String formId = (String) this.getView().getFormShowParameter().getCustomParam("entityNum");
        final long id = (long) this.getView().getFormShowParameter().getCustomParam("id");
        // The bill is re-read on every click, so the validators see what is stored now, not what
        // was loaded when the dialog opened.
        DynamicObject sourceBill = getSourceBill(id);
        // Each validator below records failures in this DataDiv's ValidateContext, keyed by
        // validator, and the whole chain is applied to it by test.
        DataDiv dataDiv = new DataDiv(sourceBill, new ValidateContext());
        TransferConfirmValidatorServiceImpl confirmValidatorService =
                (TransferConfirmValidatorServiceImpl) ITransferConfirmValidatorService.getInstance();
        TransferConfirmDialogValidatorServiceImpl transferValidatorService =
                (TransferConfirmDialogValidatorServiceImpl) ITransferConfirmDialogValidatorService.getInstance();
        // 调动功能权限
        transferValidatorService.validateAuth(PermissionValidateUtil.getPermissionAppId(this.getView()), formId)
                .and(IEffectTransferService.getInstance().validateMustInputFields())
                .and(transferValidatorService.validateBillStatus()).and(confirmValidatorService.quitValidate())
                .and(transferValidatorService.perChgCrossValidate(sourceBill, this.getModel()))
                .and(transferValidatorService.validateStaff(sourceBill, this.getModel()))
                .and(transferValidatorService.validateEffectDate(sourceBill, this.getModel()))
                .and(transferValidatorService.validateBusinessFieldEffectDate("3",
                        HdmFormViewUtil.getMenuFlag(this.getView())))
                .test(dataDiv);
        // The base-data enable check runs as a separate step on a one-element list, but it writes
        // into the same context as the chain above.
        ITransferValidatorService.getInstance()
                .validateBaseDataEnable(ResManager.loadKDString("确认到岗", "", "", new Object[0])).test(
                        Collections.singletonList(dataDiv));
        // Any recorded failure cancels the click, so click() and the effect operation do not run.
        if (dataDiv.getValidatorContext().getValidateResult().size() > 0) {
            String perChgCrossValidate = dataDiv.getValidatorContext().getValidateResult().get("perChgCrossValidate");
            // A cross-date result takes priority over the rest: only it is shown, as an OK/Cancel
            // confirm, and the other messages are dropped for this click.
            if (perChgCrossValidate != null) {
                this.getView().showConfirm(perChgCrossValidate, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("callback_crossdate", this));
                evt.setCancel(true);
                return;
            }
            // map2String joins every recorded message into a single notification.
            this.getView().showErrorNotification(dataDiv.getValidatorContext().map2String());
            evt.setCancel(true);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Cancel clears the effective date so the user must pick another one. Yes reloads the bill
        // and runs the effect step directly, bypassing the version check in click().
        if ("callback_crossdate".equals(messageBoxClosedEvent.getCallBackId())
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Cancel) {
            this.getModel().setValue("b_effectivedate", null);
        } else if ("callback_crossdate".equals(messageBoxClosedEvent.getCallBackId())
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            final long id = (long) this.getView().getFormShowParameter().getCustomParam("id");
            DynamicObject data = getSourceBill(id);
            changerTransferInfo(data);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        final long id = (long) this.getView().getFormShowParameter().getCustomParam("id");
        IFormView view = this.getView();
        DynamicObject sourceBill = getSourceBill(id);
        IDataModel model = getView().getModel();
        // The freshly loaded bill is compared with the values held in the model; a mismatch means
        // the bill changed after this dialog was filled.
        boolean versionValid = ITransferInfoChangeDialogValidatorService.getInstance().checkVersion(sourceBill, model);
        if (!versionValid) {
            // The message must be built before initConfirmData, because compareVersionDetail reads
            // the model values that initConfirmData is about to overwrite.
            String errorMsg = compareVersionDetail(sourceBill);
            initConfirmData(sourceBill);
            // The composed text is passed as the default text of the resource id, and it is shown
            // on the parent view.
            view.getParentView().showErrorNotification(ResManager.loadKDString(errorMsg,
                    "TransferInfoChangeEdit_1", "hr-hdm-formplugin", new Object[0]));
            // The dialog stays open here, so the parent's notification has to be pushed to the
            // client explicitly.
            view.sendFormAction(this.getView().getParentView());
            return;
        }
        changerTransferInfo(sourceBill);
    }

    /**
     * 变更调动信息
     *
     */
    private void changerTransferInfo(DynamicObject sourceBill) {
        IFormView view = this.getView();
        Date beforeDate = sourceBill.getDate("b_effectivedate");
        Date afterDate = (Date) (this.getModel().getValue("b_effectivedate"));
        // Both dates go through formatDate and the resulting strings are compared, so two dates
        // that format the same count as unchanged.
        boolean isUpdate =
                !(TransferCommonUtil.formatDate.apply(beforeDate).equals(TransferCommonUtil.formatDate.apply(afterDate)));
        if (isUpdate) {
            // The new date is stored on the bill before the effect operation runs, so that
            // operation reads the confirmed date.
            sourceBill.set("b_effectivedate", afterDate);
            updateTransferInfo(sourceBill);
        }
        long id = sourceBill.getLong("id");
        OperateOption operateOption = OperateOption.create();
        // The "autoEffect" variable is handed to the effect operation through its OperateOption.
        operateOption.setVariableValue("autoEffect", "true");
        // The effect operation runs locally on hdm_transferbasebill for this single bill id.
        OperationResult operationResult = OperationServiceUtil.localInvokeOperation(new Long[]{id},
                "hdm_transferbasebill", "effect", operateOption);
        if (operationResult.isSuccess()) {
            view.getParentView()
                    .showSuccessNotification(ResManager.loadKDString("操作成功，调动结果同步中。",
                            "TransferSingleNotarIzeEdit_1", "hr-hdm-formplugin", new Object[0]));
        } else {
            // On failure the bill key and the whole result are logged, and the user is told to
            // retry through resynchronising staff information.
            LOGGER.error("Transfer effect fail billId:{}, operationResult:{}", sourceBill.getPkValue(), operationResult);
            view.getParentView()
                    .showErrorNotification(ResManager.loadKDString("该员工确认到岗执行失败，请执行“重新同步人员信息”进行重试。",
                            "TransferSingleNotarIzeEdit_0", "hr-hdm-formplugin", new Object[0]));
        }
        // After closing, the parent list is refreshed and the queued actions are sent to it, so
        // both notification and refresh reach the client.
        view.close();
        view.getParentView().invokeOperation("refresh");
        view.sendFormAction(this.getView().getParentView());
    }

    private DynamicObject getSourceBill(final long pkId) {
        // The bill is loaded with the property list supplied by TransferStaffService and may be
        // null when the id matches nothing.
        return ITransferBillService.getInstance().queryOne(TransferStaffService.getInstance().getSelectProperties(),
                pkId);
    }

    private void initConfirmData(DynamicObject sourceBill) {
        IDataModel model = this.getModel();
        // Each field is copied under the same key, so the dialog model must define every one of
        // these fields.
        List<String> fields =
                Lists.newArrayList("modifytime", "id", "arealitycompany", "ba_po_adminorg", "ba_po_position", "ba_po_job",
                        "ba_po_workplace", "b_effectivedate", "aevaluationjob", "modifytime", "ba_a_country");
        fields.forEach(field -> {
            model.setValue(field, sourceBill.get(field));
        });
        // For a multi-select base-data field, each entry's "fbasedataid" id is collected into an
        // array, and that id array is what the model is given.
        Object[] baSuSuperior =
                sourceBill.getDynamicObjectCollection("ba_su_superior").stream().map(temp -> ((DynamicObject) temp
                                .get("fbasedataid")).getLong("id"))
                        .toArray();
        model.setValue("ba_su_superior", baSuSuperior);
        Object[] arealityOrgLeader = sourceBill.getDynamicObjectCollection("arealityorgleader").stream().map(
                temp -> ((DynamicObject) temp.get("fbasedataid")).getLong("id")).toArray();
        model.setValue("arealityorgleader", arealityOrgLeader);
        // Required-field marking is applied only after the values have been copied.
        setFieldsMustInput(getView());
    }

    /**
     * 比较拿到的调动单和页面上的调动单业务字段，返回比较结果
     * 包括实际调动日期、实际调入部门、实际调入岗位、实际调入公司、实际调入常驻工作地、实际调入任职
     * 如果有变化字段，用逗号分割。
     * @param latestTransferBill
     * @return 错误信息
     */
    private String compareVersionDetail(DynamicObject latestTransferBill) {
        IDataModel model = getModel();
        // The result reads "name1,name2,...," followed by the re-confirm suffix. If nothing
        // differs, only the suffix is returned.
        StringBuilder errorMsg = new StringBuilder();
        List<String> field = new ArrayList<>();
        Date latestDate = latestTransferBill.getDate("b_effectivedate");
        Date bEffectiveDate = (Date) model.getValue("b_effectivedate");
        boolean equals = TransferCommonUtil.formatDate
                .apply(latestDate)
                .equals(TransferCommonUtil.formatDate.apply(bEffectiveDate));
        // The date check has no size limit, but every later check adds a name only while fewer
        // than three are listed. For example, if the date, position, company and department all
        // changed, the department is left out.
        if (!equals) {
            field.add(ResManager.loadKDString("实际调动日期", "", "", new Object[0]));
        }
        DynamicObject latestPostiion = latestTransferBill.getDynamicObject("ba_po_position");
        DynamicObject aposition = (DynamicObject) model.getValue("ba_po_position");
        DynamicObject latestJob = latestTransferBill.getDynamicObject("ba_po_job");
        DynamicObject ajob = (DynamicObject) model.getValue("ba_po_job");
        // Positions are compared by id only when both sides have one. The job is compared only
        // when the bill has no position but has a job, and the model has no position but holds a
        // value under "ba_po_job".
        if (latestPostiion != null && aposition != null) {
            if (!latestPostiion.get("id").equals(aposition.get("id")) && field.size() < 3) {
                field.add(ResManager.loadKDString("实际调入岗位", "", "", new Object[0]));
            }
        } else if (latestPostiion == null && latestJob != null) {
            if (aposition == null && ajob != null && !latestJob.get("id").equals(ajob.get("id")) && field.size() < 3) {
                field.add(ResManager.loadKDString("实际调入任职职位", "", "", new Object[0]));
            }
        }
        DynamicObject latestCompany = latestTransferBill.getDynamicObject("arealitycompany");
        DynamicObject aCompany = (DynamicObject) model.getValue("arealitycompany");
        // Company, department and workplace are compared by id with no null guard, so both the
        // bill and the model must hold them.
        if (!latestCompany.get("id").equals(aCompany.get("id")) && field.size() < 3) {
            field.add(ResManager.loadKDString("实际调入公司", "", "", new Object[0]));
        }
        DynamicObject latestOrg = latestTransferBill.getDynamicObject("ba_po_adminorg");
        DynamicObject aOrg = (DynamicObject) model.getValue("ba_po_adminorg");
        if (!latestOrg.get("id").equals(aOrg.get("id")) && field.size() < 3) {
            field.add(ResManager.loadKDString("实际调入部门", "", "", new Object[0]));
        }
        DynamicObject latestBaseLoacation = latestTransferBill.getDynamicObject("ba_po_workplace");
        DynamicObject abseLocation = (DynamicObject) model.getValue("ba_po_workplace");
        if (!latestBaseLoacation.get("id").equals(abseLocation.get("id")) && field.size() < 3) {
            field.add(ResManager.loadKDString("实际调入常驻工作地", "", "", new Object[0]));
        }
        field.forEach(temp -> errorMsg.append(temp).append(","));
        errorMsg.append(ResManager.loadKDString("已发生变更，请再次确认", "", "", new Object[0]));
        return errorMsg.toString();
    }

    /**
     * 更新调动单信息
     *
     * @param data 调动单
     */
    private void updateTransferInfo(DynamicObject data) {
        // The bill is saved and the dialog closed; changerTransferInfo still runs the effect
        // operation on the same object afterwards.
        ITransferBillService.getInstance().update(Collections.singletonList(data));
        this.getView().close();
    }
}
