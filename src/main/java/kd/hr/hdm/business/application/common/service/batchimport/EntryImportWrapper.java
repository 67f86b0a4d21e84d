/*
 * Pairs one imported entry row, held as its JSON object, with the ValidateContext that holds its
 * check result. EntryImportController.importEntry returns one of these per input row, and both
 * parts are fixed at construction.
 */
package kd.hr.hdm.business.application.common.service.batchimport;

import com.alibaba.fastjson.JSONObject;

import kd.hr.hdm.business.application.transfer.dto.ValidateContext;

/**
 * 分录导入的一行数据及其校验结果
 */
public class EntryImportWrapper {

    private final JSONObject jsonObject;

    private final ValidateContext validateContext;

    public EntryImportWrapper(JSONObject jsonObject, ValidateContext validateContext) {
        this.jsonObject = jsonObject;
        this.validateContext = validateContext;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }
}
