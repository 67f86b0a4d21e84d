/*
 * Records import validation errors in the ImportLog against the rows of the failing bill data.
 */
package kd.hr.hdm.business.application.reg.service.helper;

import kd.hr.impt.common.dto.ImportLog;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

/**
 * 转正业务帮助：导入校验的错误信息
 */
public class RegServiceHelper {

    /**
     * 导入行未通过校验：错误信息记在该行所在的页签与行号上
     */
    public static void writeErrorInfo(EntryImptBillData importBillData, ImportLog importLog, String errorMsg) {
        // Logs against the sheet name and the start-to-end row range of this bill data.
        importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(), importBillData.getEndIndex(), errorMsg);
    }

    /**
     * 导入行未通过人员档案校验：记下错误信息，并标记该行不再走后续校验（validatorflag 为 false）
     */
    public static void writeErmanFileErrorInfo(EntryImptBillData importBillData, ImportLog importLog, String errorMsg) {
        writeErrorInfo(importBillData, importLog, errorMsg);
        // The entryentity object must already exist in the row data; its validatorflag is set only
        // after the message is logged.
        importBillData.getData().getJSONObject("entryentity").put("validatorflag", false);
    }
}
