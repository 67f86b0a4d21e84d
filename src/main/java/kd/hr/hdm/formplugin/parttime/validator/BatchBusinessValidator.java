/*
 * Generates bill numbers for the imported part-time rows that are not skipped, and reports any
 * errors already held by each row's validation context. A row is skipped when its start index
 * appears in partpersonNumbers with that same employee number. Each kept row gets a wrapper around
 * its "entryentity" JSON with a new ValidateContext, plus one empty hdm_parttimebillentry object.
 * The code-rule service then returns one number per object, and each number is written into the
 * matching entry's "ebillno". Finally, every wrapper with validation results has its messages
 * written to the import log.
 */
package kd.hr.hdm.formplugin.parttime.validator;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.application.common.service.batchimport.EntryImportWrapper;
import kd.hr.hdm.business.application.transfer.dto.ValidateContext;
import kd.hr.hdm.business.domain.parttime.batchimport.PartTimeEntryImportValidateServiceImpl;
import kd.hr.impt.common.dto.ImportLog;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

public class BatchBusinessValidator extends ParttimeBaseValidator {

    private static final Log LOGGER = LogFactory.getLog(BatchBusinessValidator.class);
    /**
     * Maps a row's start index to an employee number. A row is skipped only when both its start
     * index and its employee number match an entry here.
     */
    private Map<Integer, String> partpersonNumbers;
    private PartTimeEntryImportValidateServiceImpl service = new PartTimeEntryImportValidateServiceImpl();

    public BatchBusinessValidator(Map<Integer, String> partpersonNumbers){
        this.partpersonNumbers = partpersonNumbers;
    }

    @Override
    public void validate(List<EntryImptBillData> billDataList, ImportLog importLog) {
        LOGGER.info("BatchBusinessValidator.partpersonNumbers={}", this.partpersonNumbers);
        List<EntryImportWrapper> entryImportWrappers = new ArrayList<>();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_parttimebillentry");
        List<DynamicObject> entryParttimeBillList = new ArrayList<>(billDataList.size());
        // Links each wrapper back to its source row, so errors found on the wrapper can be logged
        // against the correct sheet rows.
        Map<EntryImportWrapper, EntryImptBillData> map = new HashMap<>();
        billDataList.forEach(importBillData -> {
            JSONObject entry = importBillData.getData().getJSONObject("entryentity");
            JSONObject partperson = entry.getJSONObject("bb_em_tid");
            // When bb_em_tid is absent the number is the empty string, so such a row is skipped
            // only if its start index maps to an empty number.
            String number = partperson != null ? partperson.getString("empnumber") : "";
            int startIndex = importBillData.getStartIndex();
            // For example, with {5 -> "E001"}, the row starting at index 5 whose empnumber is
            // "E001" gets no wrapper, no bill number and no error check.
            if(partpersonNumbers.containsKey(startIndex) && number.equals(partpersonNumbers.get(startIndex))){
                return;
            }
            EntryImportWrapper entryImportWrapper = new EntryImportWrapper(entry, new ValidateContext());
            entryImportWrappers.add(entryImportWrapper);
            // One empty object is added per kept wrapper, so the object list stays index-aligned
            // with entryImportWrappers.
            entryParttimeBillList.add(helper.generateEmptyDynamicObject());
            map.put(entryImportWrapper, importBillData);
        });
        // The numbers come back in object order. The loop below takes number i for wrapper i, so
        // it relies on the service returning at least as many numbers as there are wrappers.
        List<String> entryBillNos = CodeRuleServiceHelper.getNumbers("hdm_parttimebillentry", entryParttimeBillList);
        for(int i = 0; i< entryImportWrappers.size(); i++) {
            EntryImportWrapper entryImportWrapper = entryImportWrappers.get(i);
            entryImportWrapper.getJsonObject().put("ebillno", entryBillNos.get(i));
        }
        try {
            entryImportWrappers.forEach( entryImportWrapper -> {
                if (entryImportWrapper.getValidateContext().getValidateResult().size() > 0) {
                    writeErrorInfo(map.get(entryImportWrapper), importLog, entryImportWrapper.getValidateContext().compllexMap2StringEnter());
                }
            });
        } catch (Exception e) {
            // Any failure while writing errors is logged and rethrown as a KDException with the
            // system error code, which ends the whole validation.
            LOGGER.error("BatchBusinessValidator.validate error:", e);
            throw new KDException(e, BosErrorCode.systemError);
        }
    }
}
