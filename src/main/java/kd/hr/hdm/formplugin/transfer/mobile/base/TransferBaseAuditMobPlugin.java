/*
 * Prepares the mobile approval page of a transfer bill. Before binding, it titles the parent
 * workflow page from the bill's originator and workflow flag and hides the transfer-in and
 * transfer-out detail fields. After binding, it loads hdm_transferlayout_head_m read-only into the
 * headpanel container, keyed by the bill's primary key. The title label lives in the parent view
 * and is pushed there explicitly. The hidden fields and the embedded head page belong to this
 * view.
 */
package kd.hr.hdm.formplugin.transfer.mobile.base;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.common.transfer.enums.WorkFlowFlagEnum;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.sdk.hr.hdm.common.enums.transfer.TransferOriginatorEnum;

/**
 * 调动单审批页面插件
 */
public class TransferBaseAuditMobPlugin extends AbstractMobBillPlugIn {
    private static final String PANEL_HEAD = "headpanel";
    private static final String PAGE_TRANSFERLAYOUT_HEAD_M = "hdm_transferlayout_head_m";
    private static final String TRANSFEROUT_JOBINFO_PANNEL = "jobinfopanel";

    /**
     * The four key arrays are hidden unconditionally at load; TRANSFEROUT_CONTROL_FIELDS_ONE also
     * covers the jobinfopanel container.
     */
    private static final String[] TRANSFERIN_CONTROL_FIELDS =
            {"abaselocation", "ba_su_superior", "arealityorgleader"};
    private static final String[] TRANSFEROUT_CONTROL_FIELDS =
            {"bb_po_workplace", "bb_su_superior", "borgleader"};
    private static final String[] TRANSFERIN_CONTROL_FIELDS_ONE =
            {"ajoborg","ajobscm","ajobseq","ajobfamily","ajobclass","ajobgradescm","ajoblevelscm"};
    private static final String[] TRANSFEROUT_CONTROL_FIELDS_ONE =
            {"bjoborg","bjobgradescm","bjoblevelscm",TRANSFEROUT_JOBINFO_PANNEL};


    /**
     * 展示调动单头部信息
     */
    private void showBillHeadPage(DynamicObject transferBill){
        // The custom map passes the bill id and VIEW status to the head page, so it shows this
        // bill read-only.
        Map<String, Object> customMap = new HashMap<>(16);
        customMap.put("id", transferBill.getPkValue());
        customMap.put("status", OperationStatus.VIEW);
        TransferPageUtil.showPageNoAuthByPkId(this.getView(), PAGE_TRANSFERLAYOUT_HEAD_M, PANEL_HEAD, ShowType.InContainer, customMap);
    }

    @Override
    public void registerListener(EventObject e) {
        // Adds no listeners of its own and only delegates to the base class.
        super.registerListener(e);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
    }


    @Override
    public void beforeBindData(EventObject e) {
        // The title is set first, then the detail fields are hidden. Neither depends on the other.
        setWfBillHead();
        setDefaultControl();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Uses the bound entity's primary key to open the head page.
        showBillHeadPage(dataEntity);
    }

    private void setDefaultControl(){
        // Nothing in this plugin makes these fields visible again.
        Arrays.stream(TRANSFERIN_CONTROL_FIELDS).forEach(temp->{
            this.getView().setVisible(Boolean.FALSE,temp);
        });
        Arrays.stream(TRANSFEROUT_CONTROL_FIELDS).forEach(temp->{
            this.getView().setVisible(Boolean.FALSE,temp);
        });
        Arrays.stream(TRANSFERIN_CONTROL_FIELDS_ONE).forEach(temp->{
            this.getView().setVisible(Boolean.FALSE,temp);
        });
        Arrays.stream(TRANSFEROUT_CONTROL_FIELDS_ONE).forEach(temp->{
            this.getView().setVisible(Boolean.FALSE,temp);
        });
    }


    private void setWfBillHead(){
        IFormView wfMobView = this.getView().getParentView();
        if (wfMobView != null) {
            Label billNameLab = wfMobView.getControl("billname");
            if(billNameLab==null){
                return;
            }
            //获取调动单实体
            DynamicObject transferDy = this.getModel().getDataEntity();
            String originator = transferDy.getString("originator");
            List<TransferOriginatorEnum> transferOriginatorEnums = Arrays.stream(TransferOriginatorEnum.values())
                    .filter(temp -> temp.getOriginator().equals(originator)).collect(Collectors.toList());
            // A null or unmatched originator returns early and leaves the label unchanged.
            if (HRCollUtil.isEmpty(transferOriginatorEnums)) {
                return;
            }
            TransferOriginatorEnum originatorEnum = transferOriginatorEnums.get(0);
            String billName = null;
            String workFlowFlag = transferDy.getString("workflowflag");
            // For OUT and IN, the second-submit workflow flag swaps the title. An OUT bill with
            // that flag reads "%s的调入申请单", and an IN bill with it reads "%s的调出申请单". Without the
            // flag each keeps its own title.
            switch (originatorEnum) {
                case OUT:
                    billName = ResManager.loadKDString("%s的调出申请单", "TransferBaseAuditMobPlugin_0", "hr-hdm-formplugin");
                    if(WorkFlowFlagEnum.SECONDSUBMIT.getFlag().equals(workFlowFlag)){
                        billName = ResManager.loadKDString("%s的调入申请单", "TransferBaseAuditMobPlugin_1", "hr-hdm-formplugin");
                    }
                    break;
                case IN:
                    billName = ResManager.loadKDString("%s的调入申请单", "TransferBaseAuditMobPlugin_1", "hr-hdm-formplugin");
                    if(WorkFlowFlagEnum.SECONDSUBMIT.getFlag().equals(workFlowFlag)) {
                        billName = ResManager.loadKDString("%s的调出申请单", "TransferBaseAuditMobPlugin_0", "hr-hdm-formplugin");
                    }
                    break;
                case APPLY:
                    billName = ResManager.loadKDString("%s的调动申请单", "TransferBaseAuditMobPlugin_2", "hr-hdm-formplugin");
                    break;
                // Unlisted originators leave billName null, so the label is not changed.
                default:
                    break;
            }
            if (HRStringUtils.isNotEmpty(billName)) {
                billNameLab.setText(
                    String.format(billName, transferDy.getString("bb_em_tid.name")));
                // The label lives in the parent view, so its change must be sent there to appear.
                this.getView().sendFormAction(wfMobView);
            }
        }
    }
}
