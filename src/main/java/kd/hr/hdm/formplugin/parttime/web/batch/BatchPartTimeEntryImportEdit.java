/*
 * Handles entry import on the batch part-time bill. It creates the part-time import controller and
 * blocks both import operations until a personnel management organisation is entered. Before rows
 * are imported, when SIHC is enabled, it links each row that carries a dispatch number to its
 * appointment-removal relation. The rows are edited in place inside the event source, so later
 * import steps read the added appremoverel value.
 */
package kd.hr.hdm.formplugin.parttime.web.batch;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.importentry.resolving.ImportEntryData;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportController;
import kd.hr.hdm.business.application.transfer.service.ITransferBillApplicationService;
import kd.hr.hdm.business.domain.parttime.batchimport.PartTimeEntryImportController;
import kd.hr.hdm.business.domain.utils.SihcConfigUtil;
import kd.hr.hdm.formplugin.common.batch.CommonEntryImportEdit;

/**
 * 兼职导入
 */
public final class BatchPartTimeEntryImportEdit extends CommonEntryImportEdit {

    @Override
    protected EntryImportController getEntryImportController() {
        return new PartTimeEntryImportController();
    }

    /**
     * 判断是否录入了人事管理组织
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Both import operations need the org field; with it empty, the operation is cancelled and
        // an error notification is shown instead.
        if (("importentry".equals(operateKey) || "import_entrydata_hr".equals(operateKey)) && this.getModel().getValue("org") == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("请先录入“人事管理组织”，再导入人员。", "BatchPartTimeEntryImportEdit_1", "hr-hdm-formplugin", new Object[0]));
            args.setCancel(true);
        } else if ("importentry".equals(operateKey)) {
            // Only the classic import operation records in the page cache that the import-type
            // choice is hidden.
            this.getView().getPageCache().put("ImportEntryTypeVisible", "false");
        }
    }

    @Override
    public void beforeImportEntry(BeforeImportEntryEventArgs e) {
        super.beforeImportEntry(e);
        // The source maps entry keys to parsed rows; only the entryentity rows are processed.
        Map<String, List<ImportEntryData>> source = (Map)e.getSource();
        List<ImportEntryData> entry = source.get("entryentity");
        String enableSihc = SihcConfigUtil.enableSihc().toString();
        // With SIHC off, the rows pass through unchanged.
        if (!Boolean.TRUE.toString().equals(enableSihc)) {
            return;
        }
        for (ImportEntryData importEntryData : entry) {
            JSONObject data = importEntryData.getData();
            String appDispatchNum = data.getString("appdispatchnum");
            if (!HRStringUtils.isBlank(appDispatchNum)) {
                // The employee id comes from the resolved bb_em_tid reference in the row.
                Long employeeId = data.getJSONObject("bb_em_tid").getLong("id");
                DynamicObject appointRemoveRelObj = ITransferBillApplicationService.getInstance().getAppointRemoveRelObj(appDispatchNum, employeeId);
                // The relation is written as an id reference, e.g. {importprop: id, id: 123}, so
                // the import resolves appremoverel by primary key.
                if (!HRObjectUtils.isEmpty(appointRemoveRelObj)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("importprop", "id");
                    jsonObject.put("id", appointRemoveRelObj.getLong("id"));
                    data.put("appremoverel", jsonObject);
                }
            }
        }
    }
}
