/*
 * Stand-in of the HR SDK: the base of bill plug-ins with embedded panels (by default the contract
 * panel and the salary panel). When the data is bound, each panel's parameter field takes whether
 * the application handles it for the bill's org (isParamEnabledFromService); a panel it does not
 * handle is hidden. A handled panel whose switch field is on shows its form (the container's
 * "form" in the definition) in its container, in the bill's status and with its id (what is
 * uploaded there is stored for the bill when it is saved); switching it off hides the
 * container. saveContractAttachment stores the attachments uploaded on a panel's form for the
 * bill under another entity.
 */
package kd.sdk.hr.common.plugin.embed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ShowType;
import kd.bos.mvc.base.BaseView;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.sdk.hr.common.bean.EmbedPanelConfig;
import standin.Forms;
import standin.Store;

public abstract class AbstractEmbedPanelBillTplEdit extends HRCoreBaseBillEdit {

    /** The key of the developer's configuration that adds panels; no extra panel is configured on the stand-in. */
    protected String getExtPanelConfigKey() {
        return null;
    }

    protected List<EmbedPanelConfig> getBasePanelConfigs() {
        return Arrays.asList(new EmbedPanelConfig("fs_contractinfo", "embed_contractinfo", "ishandlecontract", "isshowcontract"),
            new EmbedPanelConfig("fs_salaryinfo", "embed_salaryinfo", "ishandlesalary", "isshowsalary"));
    }

    protected boolean isParamEnabledFromService(EmbedPanelConfig config, long orgId) {
        return true;
    }

    /** The org whose parameters decide the panels: the bill's. */
    protected long getOrgId() {
        return getModel().getDataEntity().getLong("org_id");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject bill = getModel().getDataEntity();
        for (EmbedPanelConfig config : getBasePanelConfigs()) {
            boolean enabled = isParamEnabledFromService(config, getOrgId());
            if (bill.containsProperty(config.getParamFieldKey())) {
                bill.set(config.getParamFieldKey(), enabled);
            }
            getView().setVisible(enabled, config.getPanelKey());
            refreshPanel(config);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        for (EmbedPanelConfig config : getBasePanelConfigs()) {
            if (config.getShowFieldKey().equals(e.getProperty().getName())) {
                refreshPanel(config);
            }
        }
    }

    private void refreshPanel(EmbedPanelConfig config) {
        DynamicObject bill = getModel().getDataEntity();
        boolean show = bill.getBoolean(config.getParamFieldKey()) && bill.getBoolean(config.getShowFieldKey());
        getView().setVisible(show, config.getContainerKey());
        String formId = Forms.controlSpec(((BaseView) getView()).getDefinition(), config.getContainerKey()).getString("form");
        if (!show || formId == null || Forms.embedded((BaseView) getView(), config.getContainerKey()) != null) {
            return;
        }
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(((BaseView) getView()).getPkId());
        parameter.setStatus(getView().getFormShowParameter().getStatus());
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(config.getContainerKey());
        getView().showForm(parameter);
    }

    /** Stores the attachments uploaded on the panel's form for this bill as the entity's attachments of the bill. */
    protected void saveContractAttachment(String formId, String entity, String attachKey) {
        Object billId = getModel().getDataEntity().getPkValue();
        List<Map<String, Object>> stored = AttachmentServiceHelper.getAttachments(entity, billId, attachKey);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> attachment : AttachmentServiceHelper.getAttachments(formId, billId, attachKey)) {
            if (stored.stream().noneMatch(item -> item.get("url").equals(attachment.get("url")))) {
                Map<String, Object> row = new HashMap<>();
                row.put("formid", entity);
                row.put("interid", String.valueOf(billId));
                row.put("attachkey", attachKey);
                row.put("name", attachment.get("name"));
                row.put("url", attachment.get("url"));
                rows.add(row);
            }
        }
        Store.get().insert("bos_attachment", rows);
    }
}
