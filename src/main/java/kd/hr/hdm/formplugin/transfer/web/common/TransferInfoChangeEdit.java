/*
 * Drives the dialog that edits the information of an existing transfer bill. On registration it
 * hooks the OK button and the F7 pickers of the incoming-side fields. Before binding, it switches
 * job fields on or off and stores the organisation's evaluation-job control flag in the show
 * parameter. While editing, property changes go to EntryPropertyChangedHandler and F7 lookups go
 * to TransferBeforeF7SelectService. On confirm it restores the stored transfer status and records
 * whether staff data changed. After a successful operation, or an accepted cross-date prompt, it
 * notifies and refreshes the parent view and closes itself.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.application.transfer.dto.StaffIsUpdateJudgementVO;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.utils.OperationServiceUtil;
import kd.hr.hdm.business.infrastructure.client.haos.TransferStaffService;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.transfer.util.TransferPageHelperUtil;
import kd.hr.hdm.common.util.HdmAppConfigUtil;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * 信息变更表单插件
 */
public final class TransferInfoChangeEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {

    private static final Log LOGGER = LogFactory.getLog(TransferInfoChangeEdit.class);
    /**
     * Per-thread judgement of whether staff data changed; beforeDoOperation uses it when the
     * current thread holds one and otherwise builds a fresh judgement.
     */
    private static final ThreadLocal<StaffIsUpdateJudgementVO> cache = new ThreadLocal<>();

    @Override
    public void registerListener(EventObject arg) {
        super.registerListener(arg);
        Button buttonOk = this.getControl("btnok");
        // Registers this plugin as the OK button's click listener so its clicks reach the plugin.
        buttonOk.addClickListener(this);
        IFormView formView = this.getView();
        // Only these incoming-side basedata fields get F7 filtering through beforeF7Select; each
        // key must name a BasedataEdit control, or the cast in the loop throws.
        List<String> baseDataFields = Lists.newArrayList("aposition",
                "aorg", "abaselocation",
                "ajob", "acompany",
                "aevaluationjob", "ajoborg",
                "ajobgrade", "ajoblevel");
        baseDataFields.forEach(baseDataField -> {
            BasedataEdit baseData = (BasedataEdit) formView.getControl(baseDataField);
            baseData.addBeforeF7SelectListener(this);
        });
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        IDataModel dataModel = this.getModel();
        // Only the "callback_crossdate" prompt is handled here; any other callback id or answer
        // falls through with no effect beyond the base class.
        if ("callback_crossdate".equals(event.getCallBackId()) && event.getResult() == MessageBoxResult.Cancel) {
            // 取消时清空调动日期及计划调动日期
            dataModel.setValue("transferdate", null);
            // Both dates are cleared together, so the user must pick them again before confirming.
            dataModel.setValue("plandate", null);
        }
        else if ("callback_crossdate".equals(event.getCallBackId()) && event.getResult() == MessageBoxResult.Yes) {
            // Persists the edit first; changerTransferInfo also closes this view, so the parent
            // notification and refresh below target a view that stays open.
            changerTransferInfo(this.getModel().getDataEntity());
            IFormView parentView = this.getView().getParentView();
            parentView.showSuccessNotification(ResManager.loadKDString("信息变更成功", "TransferInfoChangeEdit_1",
                    "hr-hdm-formplugin", new Object[0]));
            parentView.invokeOperation("refresh");
            // Pushes the queued notification and refresh to the parent, because the parent is not
            // the view handling this request.
            this.getView().sendFormAction(parentView);
        }
    }

    @Override
    public void beforeBindData(EventObject arg) {
        super.beforeBindData(arg);
        // Runs before binding so the enabled state of the incoming job fields is set before the
        // data appears.
        ITransferBillService.getInstance().setAJobInfoEnable(getView());
        long orgId = this.getModel().getDataEntity().getLong("org_id");
        boolean evaluationJobIsCtr = HdmAppConfigUtil.getHpfsEvaluationJobIsCtrByOrgId(orgId);
        // The flag is keyed by the bill's org_id and stored as custom parameter
        // "evaluationjobisctr"; re-caching the show parameter keeps the value for later requests
        // of this view.
        this.getView().getFormShowParameter().setCustomParam("evaluationjobisctr",evaluationJobIsCtr);
        this.getView().cacheFormShowParameter();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only the info-change confirm operation is prepared here; every other operation passes
        // through untouched.
        if ("donothing_infochangeconfirm".equals(operateKey)) {
            OperateOption option = operate.getOption();
            // Reloads the persisted bill by id, so the judgement compares stored values against
            // the edited model rather than against itself.
            DynamicObject beforeBill = getSourceBill(this.getModel().getDataEntity().getLong("id"));
            // Copies the stored transfer status back onto the model, discarding any status held in
            // the form.
            this.getModel().setValue("transferstatus", beforeBill.get("transferstatus"));
            StaffIsUpdateJudgementVO staffIsUpdateJudgementVO = cache.get();
            if (staffIsUpdateJudgementVO == null) {
                staffIsUpdateJudgementVO = new StaffIsUpdateJudgementVO(beforeBill, this.getModel());
            }
            boolean update = staffIsUpdateJudgementVO.isUpdate();
            // Passes the judgement to the operation as the string "true" or "false" under
            // "isInfoChange".
            option.setVariableValue("isInfoChange", String.valueOf(update));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A null or failed result leaves the dialog open and the parent untouched.
        if (operationResult != null && operationResult.isSuccess()) {
            IFormView parentView = this.getView().getParentView();
            parentView.showSuccessNotification(ResManager.loadKDString("信息变更成功", "TransferInfoChangeEdit_1",
                    "hr-hdm-formplugin", new Object[0]));
            // Closes before refreshing; sendFormAction then delivers the notification and refresh
            // to the parent.
            this.getView().close();
            parentView.invokeOperation("refresh");
            this.getView().sendFormAction(parentView);
        }
    }

    /**
     * Updates the current entity through the bill service, re-reads the bill with all fields by
     * id, runs "save" on hdm_transferbasebill locally for that id, and then closes the view.
     */
    private void changerTransferInfo(DynamicObject data) {
        ITransferBillService.getInstance().update(Collections.singletonList(data));
        // 操作成功之后重新查询最新的数据进行反写
        DynamicObject transferBill = TransferBillRepository.getInstance().queryOne(TransferPageHelperUtil.getInstance().getSingleAllFieldsStr(),
                this.getModel().getValue("id"));
        OperationServiceUtil.localInvokeOperation(new Long[] {transferBill.getLong("id")}, "hdm_transferbasebill",
                "save", false);
        // 信息变更成功以后关闭
        this.getView().close();
    }

    /**
     * 属性发生变化时触发的事件
     * @param args 变化后的值
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        try {
            // The handler picks an action for the changed property and applies it to this view and
            // model; any exception is logged and rethrown as a system-error KDException.
            EntryPropertyChangedHandler.getInstance().propertyChange(args).accept(view, model);
        }
        catch (Exception exception) {
            LOGGER.error("TransferInfoChangeEdit propertyChanged error: ", exception);
            throw new KDException(exception, BosErrorCode.systemError, new Object[0]);
        }
    }

    /**
     * F7点击触发事件
     * @param beforeF7SelectEvent
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // All F7 filtering for the registered fields is delegated, with the current model and
        // view, to the shared service.
        TransferBeforeF7SelectService.getInstance().beforeF7SelectEventHandler(getModel(), getView(), beforeF7SelectEvent);
    }

    private DynamicObject getSourceBill(long id) {
        // Queries with the property list of TransferStaffService, so only those fields are present
        // on the returned bill.
        return ITransferBillService.getInstance().queryOne(TransferStaffService.getInstance().getSelectProperties(), id);
    }

    /**
     * Builds the prompt naming up to three changed fields, checked in the order effective date,
     * company, department, position, job, workplace. For example, if date, company, department and
     * position all differ, only the first three are named. With no differences, the message is
     * just the suffix.
     */
    private String compareVersionDetail(DynamicObject latestTransferBill) {
        IDataModel model = this.getModel();
        StringBuilder errorMsg = new StringBuilder();
        List<String> field = new ArrayList<>();
        Date latestDate = latestTransferBill.getDate("b_effectivedate");
        Date realityDate = (Date) model.getValue("b_effectivedate");
        // Both dates go through TransferCommonUtil.formatDate and are compared as formatted
        // values, not as Date instances.
        boolean equals = TransferCommonUtil.formatDate.apply(latestDate)
                .equals(TransferCommonUtil.formatDate.apply(realityDate));
        if (!equals) {
            field.add(ResManager.loadKDString("调动日期", "TransferInfoChangeEdit_5",
                    "hr-hdm-formplugin", new Object[0]));
        }

        DynamicObject latestCompany = latestTransferBill.getDynamicObject("arealitycompany");
        DynamicObject aCompany = (DynamicObject) model.getValue("acompany");
        // The latest bill's arealitycompany is compared with the edited acompany; each later check
        // is skipped once three fields are listed.
        if (TransferCommonUtil.isChandeFieldVal(latestCompany, aCompany) && field.size() < 3) {
            field.add(ResManager.loadKDString("调入公司", "TransferInfoChangeEdit_7",
                    "hr-hdm-formplugin", new Object[0]));
        }
        DynamicObject latestOrg = latestTransferBill.getDynamicObject("ba_po_adminorg");
        DynamicObject aOrg = (DynamicObject) model.getValue("aorg");
        if (TransferCommonUtil.isChandeFieldVal(latestOrg, aOrg) && field.size() < 3) {
            field.add(ResManager.loadKDString("调入部门", "TransferInfoChangeEdit_8",
                    "hr-hdm-formplugin", new Object[0]));
        }
        DynamicObject latestPosition = latestTransferBill.getDynamicObject("ba_po_position");
        DynamicObject aPosition = (DynamicObject) model.getValue("aposition");
        DynamicObject latestJob = latestTransferBill.getDynamicObject("ba_po_job");
        DynamicObject aJob = (DynamicObject) model.getValue("ajob");
        if (TransferCommonUtil.isChandeFieldVal(latestPosition, aPosition) && field.size() < 3) {
            field.add(ResManager.loadKDString("调入岗位", "TransferInfoChangeEdit_10",
                    "hr-hdm-formplugin", new Object[0]));
        }
        if (TransferCommonUtil.isChandeFieldVal(latestJob, aJob) && field.size() < 3) {
            field.add(ResManager.loadKDString("调入任职职位", "TransferInfoChangeEdit_11",
                    "hr-hdm-formplugin", new Object[0]));
        }
        DynamicObject latestBaseLocation = latestTransferBill.getDynamicObject("ba_po_workplace");
        DynamicObject aBaseLocation = (DynamicObject) model.getValue("abaselocation");
        if (TransferCommonUtil.isChandeFieldVal(latestBaseLocation, aBaseLocation) && field.size() < 3) {
            field.add(ResManager.loadKDString("调入常驻工作地", "TransferInfoChangeEdit_13",
                    "hr-hdm-formplugin", new Object[0]));
        }
        // Every listed field is followed by a comma, including the last, before the confirmation
        // suffix.
        field.forEach(temp -> {
            errorMsg.append(temp);
            errorMsg.append(",");
        });
        errorMsg.append(ResManager.loadKDString("已发生变更，请再次确认。", "TransferInfoChangeEdit_14",
                "hr-hdm-formplugin", new Object[0]));
        return errorMsg.toString();
    }
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Clears the dirty flag so closing never asks to save the edits.
        this.getModel().setDataChanged(false);
    }

}
