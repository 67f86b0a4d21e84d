/*
 * Drives the embedded panels of the mobile transfer application on top of the shared
 * embedded-panel template. It names the extension config the template reads and decides per
 * organization whether the contract and salary panels are enabled from app parameters. After
 * binding it embeds the employee's single in-effect contract read-only and sets the salary tip
 * from isshowsalary, re-checking the tip whenever that field changes. A successful save then hands
 * contract attachments to the template.
 */
package kd.hr.hdm.formplugin.transfer.mobile.apply.v2;

import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.helper.transfer.TransferContractHelper;
import kd.sdk.hr.common.bean.EmbedPanelConfig;
import kd.sdk.hr.common.plugin.embed.AbstractEmbedPanelMobBillTplEdit;
import kd.sdk.hr.hpfs.business.utils.AppParamUtil;

/**
 * 调动申请单 嵌入面板移动编辑插件
 */
public class TransferApplyEmbedPanelMobEditPlugin extends AbstractEmbedPanelMobBillTplEdit {

    private static final Log LOG = LogFactory.getLog(TransferApplyEmbedPanelMobEditPlugin.class);
    private static final String KEY_TIP_SALARY = "tipsalary";

    /**
     * Key of the extension panel configuration that the template loads.
     */
    protected String getExtPanelConfigKey() {
        return "hdm_mob_embed_panel_ext";
    }

    @Override
    protected boolean isParamEnabledFromService(EmbedPanelConfig config, long orgId) {
        String paramFieldKey = config.getParamFieldKey();
        if ("ishandlecontract".equals(paramFieldKey)) {
            return AppParamUtil.getHpfsAppParamOfBoolean(orgId, "contract_transfer");
        } else if ("ishandlesalary".equals(paramFieldKey)) {
            return AppParamUtil.getHpfsAppParamOfBoolean(orgId, "salary_comp_transfer")
                    || AppParamUtil.getHpfsAppParamOfBoolean(orgId, "salary_nocomp_transfer");
        }
        return super.isParamEnabledFromService(config, orgId);
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        refreshOldContractContent();
        refreshSalaryTipVisible();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String propertyName = args.getProperty().getName();
        if ("isshowsalary".equals(propertyName)) {
            refreshSalaryTipVisible();
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Attachments are saved only after a successful save; a failed save or any other operation
        // skips them.
        if ("save".equals(args.getOperateKey()) && args.getOperationResult().isSuccess()) {
            super.saveContractAttachment("hlcm_contractchgedit_mly", "hlcm_billcontractinfo", "attachmentpanel");
        }
    }

    /**
     * Called both at bind time and on isshowsalary changes, so tipsalary always mirrors the
     * field's current boolean.
     */
    private void refreshSalaryTipVisible() {
        boolean showSalary = this.getModel().getDataEntity().getBoolean("isshowsalary");
        this.getView().setVisible(showSalary, KEY_TIP_SALARY);
    }

    private void refreshOldContractContent() {
        // Layouts without the oldcontractcontent container skip the contract query entirely.
        if (this.getView().getControl("oldcontractcontent") == null) {
            LOG.info("refreshOldContractContent: control absent, skip, key={}", "oldcontractcontent");
            return;
        }
        DynamicObject dataEntity = this.getModel().getDataEntity();
        long employeeId = dataEntity.getLong("bb_em_tid.id");
        long assignmentId = dataEntity.getLong("bb_a_tid.id");
        Date transferDate = dataEntity.getDate("transferdate");

        // Looks up contracts in effect on the transfer date for this employee and assignment.
        DynamicObject[] contracts = TransferContractHelper.queryInEffectContracts(employeeId, assignmentId, transferDate);
        if (contracts.length == 0) {
            LOG.info("refreshOldContractContent: no contract found, employeeId={}, assignmentId={}", employeeId, assignmentId);
            return;
        }
        // A contract is embedded only when exactly one is found. Zero or several leave the
        // container empty and are only logged.
        if (contracts.length > 1) {
            LOG.warn("refreshOldContractContent: multiple contracts found, count={}, employeeId={}, assignmentId={}", contracts.length, employeeId, assignmentId);
            return;
        }

        // Opens hspm_contractinfo_mly in view status inside oldcontractcontent, keyed by the
        // contract's id, with the right flag set.
        MobileBillShowParameter param = new MobileBillShowParameter();
        param.setFormId("hspm_contractinfo_mly");
        param.setStatus(OperationStatus.VIEW);
        param.setPkId(contracts[0].getLong("id"));
        param.getOpenStyle().setShowType(ShowType.InContainer);
        param.getOpenStyle().setTargetKey("oldcontractcontent");
        param.setHasRight(true);
        this.getView().showForm(param);
        LOG.info("refreshOldContractContent: contract found, employeeId={}, assignmentId={}", employeeId, assignmentId);
    }
}
