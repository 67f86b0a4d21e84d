/*
 * Display plugin for the transfer bill that sets layout, status and derived text when the bill is
 * bound. beforeBindData sets the bill status, decides whether the right panel is shown, and fills
 * the header label, the text labels and the job-class long names through setViewData. In edit
 * status it also opens the transfer-in fields, and it stores an org-level "evaluationjobisctr"
 * flag on the cached show parameter. afterBindData then locks derived fields, hides the right
 * panel for the "hstc" show way, sets whether "aevaluationjob" can be edited from the same org
 * setting, and merges attachments from the "hdm_mytransferbill" form.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Label;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.infrastructure.client.hbjm.JobExternalService;
import kd.hr.hdm.common.transfer.constants.TransferCharacterConstrats;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.transfer.util.TransferJudgementUtil;
import kd.hr.hdm.common.util.HdmAppConfigUtil;
import kd.sdk.hr.hdm.common.enums.transfer.TransferOriginatorEnum;

public final class TransferBillViewEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // The listener is added only when the layout has the employee field.
        BasedataEdit employee = this.getView().getControl("bb_em_tid");
        if (Objects.nonNull(employee)) {
            employee.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();
        if ("bb_em_tid".equals(fieldKey)) {
            // Only the employee picker gets "showeffect" set to "0" on its show parameter; events
            // for any other field leave the parameter alone.
            evt.getFormShowParameter().setCustomParam("showeffect", "0");
        }
    }


    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);

        IDataModel dataModel = this.getModel();
        IFormView formView = this.getView();

        DynamicObject dataEntity = dataModel.getDataEntity();
        String billStatus = dataEntity.getString("billstatus");
        OperationStatus status = formView.getFormShowParameter().getStatus();

        // 单据状态为G且以查看方式打开时，单据设为查看状态
        if (HRStringUtils.equals(billStatus, "G") && OperationStatus.VIEW.equals(status)) {
            ((IBillView)formView).setBillStatus(BillOperationStatus.VIEW);
        }

        // 审批界面不显示右侧面板
        if (!TransferCommonUtil.isAuditView(formView) && dataEntity.getBoolean("isexistsworkflow")) {
            // The status-based panel logic runs only outside the audit view and only when the bill
            // has a workflow; in every other case the panel is hidden outright.
            this.setAuditPanelVisible(dataModel, formView);
        } else {
            formView.setVisible(Boolean.FALSE, new String[] {"rightmainpanel"});
        }
        // 基础数据设置
        this.setViewData();

        // 转入信息能否编辑控制
        if (TransferJudgementUtil.EDIT.test(status)) {
            // TransferJudgementUtil.EDIT tests the opening status; only when it passes does the
            // bill service open the transfer-in job fields for editing.
            ITransferBillService.getInstance().setAJobInfoEnable(formView);
        }

        formView.setVisible(Boolean.FALSE, new String[] {"personalinfoprepanel"});
        // The org setting is looked up by "org_id" and added as a custom parameter;
        // cacheFormShowParameter then stores the changed show parameter so the value stays with
        // it.
        long orgId = getModel().getDataEntity().getLong("org_id");
        boolean evaluationJobIsCtr = HdmAppConfigUtil.getHpfsEvaluationJobIsCtrByOrgId(orgId);
        getView().getFormShowParameter().setCustomParam("evaluationjobisctr", evaluationJobIsCtr);
        getView().cacheFormShowParameter();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // These fields are disabled after every bind, whatever the status, so the superior and
        // job-class texts filled in by code stay read-only.
        getView().setEnable(Boolean.FALSE, new String[]{"ba_su_superior", "ajobfamily", "ajobclass", "ajobseq", "ajobclasstext", "bjobclasstext"});
        // 展示方式为hstc时隐藏右侧面板
        String showWay = (String)getView().getFormShowParameter().getCustomParam("showway");
        if (HRStringUtils.equals(showWay, "hstc")) {
            getView().setVisible(Boolean.FALSE, new String[] {"rightmainpanel"});
        }
        // The org setting is queried again instead of being read back from the custom parameter;
        // true lets the user edit "aevaluationjob" and false locks it.
        boolean evaluationJobIsCtr = HdmAppConfigUtil
            .getHpfsEvaluationJobIsCtrByOrgId(getModel().getDataEntity().getLong("org_id"));
        getView().setEnable(evaluationJobIsCtr, "aevaluationjob");
        // 取附件的值设置到“附件列表”中
        initAttachment(getModel().getDataEntity());

    }

    /**
     * 界面数据设置
     */
    private void setViewData() {
        IDataModel model = this.getModel();
        IFormView view = this.getView();

        // 转入业务标签文字
        this.setBillHead(model, view);

        // 显示text字段value
        this.setTransferInfo(model, view);

        // 全名称设置
        setJobAllClass(model, view);

    }

    /**
     * 多层级名称设置
     */
    private void setJobAllClass(IDataModel model, IFormView view) {
        // Emptiness is checked before the lookup, so only empty text fields are filled and text
        // already on the bill is never overwritten.
        boolean ajobclasstextIsNull = TransferJudgementUtil.ormLocalValueIsNull("ajobclasstext").test(model);
        boolean bjobclasstextIsNull = TransferJudgementUtil.ormLocalValueIsNull("bjobclasstext").test(model);

        DynamicObject aevaluaJobDy = (DynamicObject)model.getValue("aevaluationjob");
        DynamicObject bevaluaJobDy = (DynamicObject)model.getValue("bevaluationjob");
        // With neither evaluation job set there is nothing to resolve, and the service is not
        // called.
        if (aevaluaJobDy == null && bevaluaJobDy == null) {
            return;
        }

        // A missing side keeps id 0, which is still sent to the service. The transfer-in side
        // takes "boid" and the transfer-out side takes "id". Example: with no aevaluationjob and
        // bevaluationjob id 5, the query is [0, 5]; an empty ajobclasstext becomes "", and an
        // empty bjobclasstext gets the long name for 5.
        long ajobId = 0L;
        if (aevaluaJobDy != null) {
            ajobId = aevaluaJobDy.getLong("boid");
        }

        long bjobId = 0L;
        if (bevaluaJobDy != null) {
            bjobId = bevaluaJobDy.getLong("id");
        }

        // 调用服务获取多层级名称
        Map<Long, String> jobClassInfoMap = JobExternalService.getInstance()
            .invokeQueryJobClassLongNameByJobAndBsedToMap(Arrays.asList(ajobId, bjobId), new Date());

        if (ajobclasstextIsNull) {
            // getOrDefault yields an empty string for any id the service did not return.
            String ajobAllClass = jobClassInfoMap.getOrDefault(ajobId, "");
            model.setValue("ajobclasstext", ajobAllClass);
        }
        if (bjobclasstextIsNull) {
            String bjobAllClass = jobClassInfoMap.getOrDefault(bjobId, "");
            model.setValue("bjobclasstext", bjobAllClass);
        }

    }

    /**
     * 设置审批界面的右侧面板
     */
    private void setAuditPanelVisible(IDataModel model, IFormView view) {
        String transferStatus = (String)model.getValue("transferstatus");
        // Any value other than "0", including null, shows the panel.
        if ("0".equals(transferStatus)) {
            // 转入信息未确任
            view.setVisible(Boolean.FALSE, new String[] {"rightmainpanel"});
        } else {
            view.setVisible(Boolean.TRUE, new String[] {"rightmainpanel"});
        }
    }

    /**
     * 设置转入头部转入标签名称
     */
    private void setBillHead(IDataModel model, IFormView view) {
        DynamicObject affaction = (DynamicObject)model.getValue("affaction");
        if (affaction == null) {
            return;
        }

        long affactionId = affaction.getLong("id");
        String labelName;
        // Two fixed action ids take their label text from TransferCharacterConstrats; any other
        // action shows its own "name".
        if (affactionId == 201050L) {
            labelName = TransferCharacterConstrats.getTransfein();
        } else if (affactionId == 201060L) {
            labelName = TransferCharacterConstrats.getTransfercross();
        } else {
            labelName = affaction.getString("name");
        }
        Label lbltransfertypeedit = view.getControl("lbltransfertypeedit");
        lbltransfertypeedit.setText(labelName);
    }

    /**
     * 显示text字段value
     */
    private void setTransferInfo(IDataModel model, IFormView view) {
        // 任职方式
        TransferCommonUtil.setLblBaseDataText(view, model, "lblappointtype", "bb_po_postype", Boolean.FALSE);
        // 劳动关系
        TransferCommonUtil.setLblBaseDataText(view, model, "llaborreltype", "bb_e_laborreltype", Boolean.FALSE);
        // 劳动关系状态
        TransferCommonUtil.setLblBaseDataText(view, model, "llaborrelstatus", "bb_e_laborrelstatus", Boolean.FALSE);

        // 任职信息
        TransferCommonUtil.setLblBaseDataText(view, model, "lblcompany", "bcompany", Boolean.TRUE);
        TransferCommonUtil.setLblBaseDataText(view, model, "lbladmingorg", "bb_po_adminorg", Boolean.TRUE);

        // 任职信息 转出信息
        TransferCommonUtil.setLblBaseDataText(view, model, "lblcompanysource", "bcompany", Boolean.TRUE);
        TransferCommonUtil.setLblBaseDataText(view, model, "lbladminorgsource", "bb_po_adminorg", Boolean.TRUE);
        TransferCommonUtil.setLblBaseDataText(view, model, "lblpositionsource", "bb_po_position", Boolean.TRUE);
        TransferCommonUtil.setLblBaseDataText(view, model, "lbllocaltionsource", "bb_po_workplace", Boolean.TRUE);
        // 职位 转出
        TransferCommonUtil.setLblBaseDataText(view, model, "lblbjobsource", "bb_po_job", Boolean.TRUE);

        // 组织方主管 转出
        TransferCommonUtil.setHRControlEmpName(view, model, "lblleaderbefore", "borgleader", Boolean.TRUE);
        TransferCommonUtil.setHRControlEmpName(view, model, "lblleaderbefore11", "bb_su_superior", Boolean.TRUE);

        // 组织方主管 转入
        TransferCommonUtil.setHRControlEmpName(view, model, "lblleaderafter", "arealityorgleader", Boolean.TRUE);
        // 行政方主管 转入
        TransferCommonUtil.setHRControlEmpName(view, model, "lblhrbuafter2", "ba_su_superior", Boolean.TRUE);
    }

    @Override
    public void afterCreateNewData(EventObject event) {
        // Only the "hdm_mytransferbill" form opens these three transfer-in fields on new data;
        // other forms keep their configured state.
        if ("hdm_mytransferbill".equals(getView().getFormShowParameter().getFormId())) {
            getView().setEnable(true, new String[] {"aposition", "aorg", "abaselocation"});
        }

    }

    private void initAttachment(DynamicObject transferBill) {
        String currentFormId = getView().getFormShowParameter().getFormId();
        // Attachments are merged only on the two apply forms and only when the bill's originator
        // equals TransferOriginatorEnum.MY; they are fetched from the "hdm_mytransferbill"
        // attachment panel under the same primary key.
        if (("hdm_transferapply".equals(currentFormId) || "hdm_transferapply_v2".equals(currentFormId))
                && TransferOriginatorEnum.MY.getOriginator().equals(transferBill.getString("originator"))) {
            AttachmentPanel attachmentPanel = getControl("attachmentpanel");
            List<Map<String, Object>> attachments =
                    AttachmentServiceHelper.getAttachments("hdm_mytransferbill", transferBill.getPkValue(), "attachmentpanel");
            List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
            // The fetched entries are added after those the panel already holds, and the list is
            // bound again, so the panel shows both sets.
            attachmentData.addAll(attachments);
            attachmentPanel.bindData(attachmentData);
        }
    }

}
