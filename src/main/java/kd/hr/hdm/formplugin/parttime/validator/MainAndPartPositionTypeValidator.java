/*
 * Takes the skip map and the position-type combo map at construction and keeps them in fields. Its
 * validate walks the rows with an empty action, so no row is inspected and nothing is written to
 * the import log.
 */
package kd.hr.hdm.formplugin.parttime.validator;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.impt.common.dto.ImportLog;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

public class MainAndPartPositionTypeValidator extends ParttimeBaseValidator {

    private static final Log LOGGER = LogFactory.getLog(MainAndPartPositionTypeValidator.class);
    private Map<Integer, String> partpersonNumbers;
    private Map<String, String> apositiontypeComboMap;

    public MainAndPartPositionTypeValidator(Map<Integer, String> partpersonNumbers, Map<String, String> apositiontypeComboMap) {
        this.partpersonNumbers = partpersonNumbers;
        this.apositiontypeComboMap = apositiontypeComboMap;
    }

    @Override
    public void validate(List<EntryImptBillData> billDataList, ImportLog importLog) {
        billDataList.forEach(importBillData -> {});
    }

}
