/*
 * Base class for the part-time import validators. It runs in the BEFORE validation stage and
 * performs no checks of its own. It gives subclasses one helper that records an error against a
 * bill's row range and another that wraps an id in a JSON object.
 */
package kd.hr.hdm.formplugin.parttime.validator;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.core.validate.AbstractEntryValidateHandler;

/**
 * @description：兼职性质-基础校验器
 */
public class ParttimeBaseValidator  extends AbstractEntryValidateHandler {

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.BEFORE;
    }

    @Override
    public void validate(List<EntryImptBillData> billDataList, ImportLog importLog){
    }

    /**
     * The error covers every sheet row from the bill's start index through its end index.
     */
    protected void writeErrorInfo(EntryImptBillData importBillData, ImportLog importLog, String errorMsg) {
        importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(),
                importBillData.getEndIndex(), errorMsg);
    }

    protected JSONObject genJsonObject(Long id) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        return jsonObject;
    }

}
