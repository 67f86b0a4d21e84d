/*
 * Checks the entries of a batch regularization bill before save and submit, then turns the outcome
 * into data for a result dialog. saveAndSubmitValidate reads each entry from its DataValidate
 * wrapper and writes each failure into that wrapper's validator context, keyed by field.
 * buildOperateInfoByValResult has to run afterwards, because it picks out the wrappers whose
 * context range is VALIDATE_ERROR and turns them into export rows, plus a fixed column header
 * list. The two methods share state only through those validator contexts.
 */
package kd.hr.hdm.business.application.reg.service.helper.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.domain.reg.repository.RegApplyRepository;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.transfer.enums.TransferOperateTypeEnum;
import kd.sdk.hr.hdm.common.enums.parttime.ValidateRangeEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegCategoryEnum;
import kd.sdk.hr.hdm.common.enums.reg.RegCommentEnum;

/**
 * 批量转正单保存、提交前对各分录（转正单）的校验及其结果
 */
public class BatchRegValidateHelper {

    private BatchRegValidateHelper() {
    }

    /**
     * 校验每条分录：转正意见必填；同意转正时实际转正日期必填；提前转正时实际转正日期早于预转正日期；
     * 员工没有本单之外处理中的转正单。未通过的记在各自的校验上下文中
     */
    public static void saveAndSubmitValidate(DynamicObject batchBill, List<DynamicObject> entries,
        List<DataValidate<DynamicObject>> dataValidates) {
        // Checks do not stop at the first failure, so one entry can collect errors under several
        // keys.
        for (DataValidate<DynamicObject> dataValidate : dataValidates) {
            DynamicObject entry = dataValidate.getData();
            DynamicObject regComment = entry.getDynamicObject("regcomment");
            Date effectDate = entry.getDate("b_effectivedate");
            // A missing comment is reported and the agree check is skipped; the effective date is
            // required only when the comment's id equals RegCommentEnum.AGREE's id.
            if (regComment == null) {
                error(dataValidate, "regcomment", ResManager.loadKDString("请填写“转正意见”。", "BatchRegValidateHelper_0", "hr-hdm-business"));
            } else if (RegCommentEnum.AGREE.getId().equals(regComment.getLong("id")) && effectDate == null) {
                error(dataValidate, "b_effectivedate", ResManager.loadKDString("请填写“实际转正日期”。", "BatchRegValidateHelper_1", "hr-hdm-business"));
            }
            Date preActualDate = entry.getDate("preactualdate");
            // Runs only for the in-advance category and only when both dates are set; because
            // before is strict, an effective date equal to the expected date also fails.
            if (RegCategoryEnum.INADVANCE.getId().equals(entry.getLong("regcategory.id")) && effectDate != null
                && preActualDate != null && !effectDate.before(preActualDate)) {
                error(dataValidate, "regcategory", ResManager.loadKDString("提前转正下，实际转正日期需早于预转正日期。", "BatchRegValidateHelper_2", "hr-hdm-business"));
            }
            // Looks up the bill still being processed for the entry's assignment (bb_a_tid).
            DynamicObject inProcess = RegApplyRepository.getRepository().queryProcessingBillByAssignmentId(entry.getLong("bb_a_tid.id"));
            // The found bill is ignored when it is this entry itself (same id) or belongs to this
            // batch (its mid equals the batch bill's id); only a bill outside the batch raises the
            // in-process error.
            if (inProcess != null && inProcess.getLong("id") != entry.getLong("id") && inProcess.getLong("mid") != batchBill.getLong("id")) {
                error(dataValidate, "inprocess", ResManager.loadKDString("该员工已有处理中的转正申请单。", "BatchRegValidateHelper_3", "hr-hdm-business"));
            }
        }
    }

    /**
     * Every failure is recorded at the VALIDATE_ERROR range, which is the range
     * buildOperateInfoByValResult filters on.
     */
    private static void error(DataValidate<DynamicObject> dataValidate, String key, String message) {
        dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, key, message);
    }

    /**
     * 操作结果弹窗（hdm_batchregoperateresult）的数据：操作类型（operatetype）、校验未通过的人数（failperson），
     * 以及可导出的明细（exportDataList：姓名、工号、转正单号、失败原因）与其列头（headDataList：columnId、columnAlias）
     */
    public static Map<String, Object> buildOperateInfoByValResult(List<DataValidate<DynamicObject>> dataValidates,
        TransferOperateTypeEnum operateType) {
        List<Map<String, Object>> exportDataList = new ArrayList<>();
        for (DataValidate<DynamicObject> dataValidate : dataValidates) {
            // Only failed wrappers become rows, so failperson counts failed entries, not
            // individual errors.
            if (dataValidate.getValidatorContext().getRange() != ValidateRangeEnum.VALIDATE_ERROR) {
                continue;
            }
            DynamicObject entry = dataValidate.getData();
            DynamicObject employee = entry.getDynamicObject("bb_em_tid");
            Map<String, Object> row = new LinkedHashMap<>();
            // A missing employee leaves the name and number blank instead of failing.
            row.put("name", employee == null ? "" : employee.getString("name"));
            row.put("empnumber", employee == null ? "" : employee.getString("empnumber"));
            // Takes ebillno when the object has that property and billno otherwise, so objects of
            // either shape can be handled.
            row.put("billno", entry.containsProperty("ebillno") ? entry.getString("ebillno") : entry.getString("billno"));
            // The reason cell holds the context's map2String text for this entry.
            row.put("reason", dataValidate.getValidatorContext().map2String());
            exportDataList.add(row);
        }
        Map<String, Object> operateInfo = new HashMap<>();
        operateInfo.put("operatetype", operateType.getType());
        // failperson equals the number of export rows; when every entry passed, it is 0 and
        // exportDataList is empty.
        operateInfo.put("failperson", exportDataList.size());
        operateInfo.put("exportDataList", exportDataList);
        // The column ids match the row keys above, in the same order.
        operateInfo.put("headDataList", Arrays.asList(
            head("name", ResManager.loadKDString("姓名", "BatchRegValidateHelper_4", "hr-hdm-business")),
            head("empnumber", ResManager.loadKDString("工号", "BatchRegValidateHelper_5", "hr-hdm-business")),
            head("billno", ResManager.loadKDString("转正单号", "BatchRegValidateHelper_6", "hr-hdm-business")),
            head("reason", ResManager.loadKDString("失败原因", "BatchRegValidateHelper_7", "hr-hdm-business"))));
        return operateInfo;
    }

    private static Map<String, Object> head(String columnId, String columnAlias) {
        Map<String, Object> head = new LinkedHashMap<>();
        head.put("columnId", columnId);
        head.put("columnAlias", columnAlias);
        return head;
    }
}
