/*
 * Checks entry rows in bulk before an entry import and removes the ones that fail. Each imported
 * row's JSON gets its Excel row index and the main bill's org id, and then the subclass's
 * EntryImportController checks the whole list. Rows with validation results are written to the
 * entryentity import logger as failures, keyed by rowNum, and are then dropped from the source
 * list, so only passing rows go on to be imported.
 */
package kd.hr.hdm.formplugin.common.batch;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.plugin.importentry.resolving.ImportEntryData;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportController;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportWrapper;
import kd.hr.hdm.business.application.transfer.dto.ValidateContext;
import kd.hr.hdm.business.application.transfer.service.batchimport.TransferEntryImportDataBuilder;

public abstract class CommonEntryImportEdit extends HRCoreBaseBillEdit {
    private static final Log LOGGER = LogFactory.getLog(TransferEntryImportDataBuilder.class);

    private static final String EXCELROWINDEX = "excelRowIndex";

    /**
     * 导入数据前，导入服务端
     */
    @Override
    public void beforeImportEntry(BeforeImportEntryEventArgs e) {
        LOGGER.info("entryimportedit beforeimportentry start");
        // The source maps entry names to imported rows; only entryentity is handled, and its list
        // is changed in place.
        Map<String, List<ImportEntryData>> source = (Map<String, List<ImportEntryData>>)e.getSource();
        List<ImportEntryData> entry = source.get("entryentity");
        // The org is read once, so every row carries the same org id.
        DynamicObject org = (DynamicObject)this.getModel().getValue("org");
        try {
            List<JSONObject> importData =
                entry.stream().map(temp -> {
                    JSONObject data = temp.getData();
                    data.put(EXCELROWINDEX, temp.getEndIndex());
                    data.put("mainbillorg", org.getLong("id"));
                    return data;
                }).collect(Collectors.toList());
            Map<String, List<Object>> logMap = e.getEntryDataMap();
            List<EntryImportWrapper> entryImportWrappers = getEntryImportController().importEntry(importData);

            LOGGER.info("entryimportedit transfer main execute end");
            Map<Integer, ValidateContext> executeResult = new HashMap<>(16);
            entryImportWrappers.forEach(temp -> {
                // A wrapper counts as failed only when it has at least one validation result;
                // failures are keyed by rowNum, so two wrappers with the same rowNum keep the last
                // context.
                if (temp.getValidateContext().getValidateResult().size() > 0) {
                    executeResult.put(temp.getJsonObject().getInteger("rowNum"), temp.getValidateContext());
                }
            });
            // The first logger object of entryentity receives all failure messages.
            ImportLogger importLogger = (ImportLogger)logMap.get("entryentity").get(0);
            executeResult.forEach((excelRowIndex, value) -> {
                importLogger.log(excelRowIndex, value.compllexMap2String());
                importLogger.fail();
                // Each failure also raises the logger's total by one.
                importLogger.setTotal(importLogger.getTotal() + 1);
            });
            Iterator<ImportEntryData> iterator = entry.iterator();
            while (iterator.hasNext()) {
                ImportEntryData entryData = iterator.next();
                // Rows are matched to failures by the rowNum in their data; rows with no rowNum or
                // no failure stay in the list.
                Integer rowNum = (Integer)entryData.getData().get("rowNum");
                if (executeResult.get(rowNum) != null) {
                    iterator.remove();
                }
            }
            LOGGER.info("entryimportedit beforeimportentry end");
        } catch (Exception exception) {
            LOGGER.error("entryimportedit beforeimportentry end", exception);
            throw new KDException(exception, BosErrorCode.systemError);
        }
    }

    /**
     * 处理导入数据服务
     *
     * @return EntryImportController
     */
    protected abstract EntryImportController getEntryImportController();

}
