/*
 * Titles the parent workflow page of a mobile transfer-application approval and records whether
 * job-evaluation control applies to the bill's organization. Both steps run after data binding.
 * The title is chosen by matching the bill's originator against TransferOriginatorEnum, and only
 * APPLY yields one here. The control flag travels on the form show parameter as the custom param
 * evaluationjobisctr.
 */
package kd.hr.hdm.formplugin.transfer.mobile.apply.v2;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.common.util.HdmAppConfigUtil;
import kd.sdk.hr.hdm.common.enums.transfer.TransferOriginatorEnum;

public class TransferApplyAuditMobV2Plugin extends AbstractMobBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs after super.afterBindData so the bill entity is bound before originator and
        // employee name are read from it.
        setWfBillHead();
        long orgId = this.getModel().getDataEntity().getLong("org_id");
        //按组织判断评价任职履职是否管控
        boolean evaluationJobIsCtr = HdmAppConfigUtil.getHpfsEvaluationJobIsCtrByOrgId(orgId);
        this.getView().getFormShowParameter().setCustomParam("evaluationjobisctr", evaluationJobIsCtr);
        // Caching the show parameter keeps the new custom param for later requests on this view.
        this.getView().cacheFormShowParameter();
    }

    private void setWfBillHead(){
        IFormView wfMobView = this.getView().getParentView();
        // With no parent view the title step is skipped entirely.
        if (wfMobView != null) {
            Label billNameLab = wfMobView.getControl("billname");
            if(billNameLab==null){
                return;
            }
            //获取调动单实体
            DynamicObject transferDy = this.getModel().getDataEntity();
            String originator = transferDy.getString("originator");
            // A null or unmatched originator leaves the list empty, so the method returns without
            // touching the label.
            List<TransferOriginatorEnum> transferOriginatorEnums = Arrays.stream(TransferOriginatorEnum.values())
                    .filter(temp -> temp.getOriginator().equals(originator)).collect(Collectors.toList());
            if (HRCollUtil.isEmpty(transferOriginatorEnums)) {
                return;
            }
            TransferOriginatorEnum originatorEnum = transferOriginatorEnums.get(0);
            String billName = null;
            String workFlowFlag = transferDy.getString("workflowflag");
            // Only APPLY sets a name; every other originator leaves billName null, and the label
            // keeps its text.
            switch (originatorEnum) {
                case APPLY:
                    billName = ResManager.loadKDString("%s的调动申请单", "TransferBaseAuditMobPlugin_2", "hr-hdm-formplugin");
                    break;
                default:
                    break;
            }
            if (HRStringUtils.isNotEmpty(billName)) {
                // The %s is filled with bb_em_tid.name, so an employee named X gets the text
                // "X的调动申请单".
                billNameLab.setText(
                        String.format(billName, transferDy.getString("bb_em_tid.name")));
                // The label belongs to the parent view, so its change must be sent to that view
                // explicitly.
                this.getView().sendFormAction(wfMobView);
            }
        }
    }
}
