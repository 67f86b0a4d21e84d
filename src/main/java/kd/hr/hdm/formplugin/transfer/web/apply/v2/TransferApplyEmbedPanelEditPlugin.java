/*
 * Embedded-panel plugin for the transfer bill that connects panel switches to application
 * parameters and handles a link to the employee's current labour contract. The two link controls
 * are registered for clicks and shown only while the "isshowcontract" switch is on. Their
 * visibility is refreshed after data binding and whenever that field changes. After a successful
 * save, it stores contract attachments for two change forms. A link click queries the in-effect
 * contracts and opens the single match read-only.
 */
package kd.hr.hdm.formplugin.transfer.web.apply.v2;

import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.helper.transfer.TransferContractHelper;
import kd.sdk.hr.common.bean.EmbedPanelConfig;
import kd.sdk.hr.common.plugin.embed.AbstractEmbedPanelBillTplEdit;
import kd.sdk.hr.hpfs.business.utils.AppParamUtil;

public class TransferApplyEmbedPanelEditPlugin extends AbstractEmbedPanelBillTplEdit {
    private static final Log LOG = LogFactory.getLog(TransferApplyEmbedPanelEditPlugin.class);

    /**
     * Config key that the base class uses to load extra embedded-panel definitions.
     */
    protected String getExtPanelConfigKey() {
        return "hdm_embed_panel_ext";
    }

    @Override
    protected boolean isParamEnabledFromService(EmbedPanelConfig config, long orgId) {
        // Only the contract and salary switches are mapped to application parameters of the bill's
        // org. Any other parameter key falls through to the base class.
        String paramFieldKey = config.getParamFieldKey();
        if ("ishandlecontract".equals(paramFieldKey)) {
            return AppParamUtil.getHpfsAppParamOfBoolean(orgId, "contract_transfer");
        }
        if ("ishandlesalary".equals(paramFieldKey)) {
            // Salary handling counts as enabled if either the "salary_comp_transfer" or the
            // "salary_nocomp_transfer" parameter is on.
            return AppParamUtil.getHpfsAppParamOfBoolean(orgId, "salary_comp_transfer")
                    || AppParamUtil.getHpfsAppParamOfBoolean(orgId, "salary_nocomp_transfer");
        }
        return super.isParamEnabledFromService(config, orgId);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, click() would never receive events from the two contract
        // links.
        this.addClickListeners("linkoldcontractvector", "linkoldcontract");
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        this.refreshOldContractLinkVisibility();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        if ("isshowcontract".equals(args.getProperty().getName())) {
            this.refreshOldContractLinkVisibility();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Attachments are written only after a save that succeeded, so a failed save leaves them
        // untouched.
        if ("save".equals(args.getOperateKey()) && args.getOperationResult().isSuccess()) {
            super.saveContractAttachment("hlcm_contractchange_ly", "hlcm_billcontractinfo", "attachmentpanel");
            super.saveContractAttachment("hlcm_contractchgedit_ly", "hlcm_billcontractinfo", "attachmentpanel");
        }
    }

    private void refreshOldContractLinkVisibility() {
        Object switchVal = this.getModel().getValue("isshowcontract");
        // The switch value may come back as a Boolean or as text. Boolean TRUE and "true" in any
        // letter case both count as on; null or anything else counts as off.
        boolean contractSwitchOn = Boolean.TRUE.equals(switchVal) || "true".equalsIgnoreCase(String.valueOf(switchVal));
        this.getView().setVisible(contractSwitchOn, new String[]{"linkoldcontractvector", "linkoldcontract"});
        LOG.info("refreshOldContractLinkVisibility: contractSwitchOn={}", contractSwitchOn);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        if (source instanceof Button) {
            String key = ((Button) source).getKey();
            // Both the vector icon and the text link open the same contract detail.
            if ("linkoldcontractvector".equals(key) || "linkoldcontract".equals(key)) {
                this.showOldContractDetail();
            }
        }
    }

    private void showOldContractDetail() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // The employee, assignment and transfer date together select which contracts count as in
        // effect.
        long employeeId = dataEntity.getLong("bb_em_tid.id");
        long assignmentId = dataEntity.getLong("bb_a_tid.id");
        Date transferDate = dataEntity.getDate("transferdate");

        DynamicObject[] contracts = TransferContractHelper.queryInEffectContracts(employeeId, assignmentId, transferDate);

        // An empty result and an ambiguous result both stop with an error notification, so the
        // form opens only when exactly one contract matches.
        if (contracts.length == 0) {
            LOG.warn("showOldContractDetail: no contract found, employeeId={}, assignmentId={}", employeeId, assignmentId);
            this.getView().showErrorNotification(ResManager.loadKDString("该员工暂无劳动合同记录", "TransferApplyEmbedPanelEditPlugin_0", "hr-hdm-formplugin"));
            return;
        }
        if (contracts.length > 1) {
            LOG.warn("showOldContractDetail: multiple contracts found, count={}, employeeId={}, assignmentId={}", contracts.length, employeeId, assignmentId);
            this.getView().showErrorNotification(ResManager.loadKDString("该员工有多条劳动合同记录", "TransferApplyEmbedPanelEditPlugin_1", "hr-hdm-formplugin"));
            return;
        }

        BillShowParameter showParameter = new BillShowParameter();
        // The contract opens as a modal in VIEW status, so the user can inspect it but cannot edit
        // it from here.
        showParameter.setFormId("hspm_contractinfo_ly");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setPkId(contracts[0].getLong("id"));
        showParameter.setHasRight(true);
        this.getView().showForm(showParameter);
    }
}
