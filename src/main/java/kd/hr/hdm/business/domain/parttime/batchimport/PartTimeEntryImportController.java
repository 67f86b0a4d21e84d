/*
 * Wraps each imported part-time row with a new ValidateContext after copying excelRowIndex into
 * rowNum. It then runs PartTimeEntryImportValidateServiceImpl over all wrappers and returns them,
 * leaving failures in each wrapper's context instead of removing rows.
 */
package kd.hr.hdm.business.domain.parttime.batchimport;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.hr.hdm.business.application.common.service.batchimport.EntryImportController;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportWrapper;
import kd.hr.hdm.business.application.transfer.dto.ValidateContext;

/**
 * 批量兼职分录导入：每行记下其 Excel 行号（rowNum），再做兼职校验
 */
public class PartTimeEntryImportController implements EntryImportController {

    private final PartTimeEntryImportValidateServiceImpl validateService = new PartTimeEntryImportValidateServiceImpl();

    @Override
    public List<EntryImportWrapper> importEntry(List<JSONObject> importData) {
        List<EntryImportWrapper> wrappers = new ArrayList<>(importData.size());
        for (JSONObject row : importData) {
            // A row without excelRowIndex gets a null rowNum.
            row.put("rowNum", row.getInteger("excelRowIndex"));
            wrappers.add(new EntryImportWrapper(row, new ValidateContext()));
        }
        validateService.validate(wrappers);
        return wrappers;
    }
}
