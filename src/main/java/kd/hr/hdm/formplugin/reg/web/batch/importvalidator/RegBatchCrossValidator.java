/*
 * Runs before the import stores rows and rejects rows whose person already has a conflicting
 * personnel change. It first reserves one bill number per row from the hdm_entryregbill code rule
 * and writes it into the row as ebillno. For each row that passed earlier checks and names a
 * person file with an id, it builds a parameter map of bill number, action id, effective time,
 * assignment id and employee id. All maps go to PerChgBizUtils in one batch call. The results are
 * grouped by source bill number and matched back to rows through entryMap, and dealCrossValidate
 * writes any resulting error to the row.
 */
package kd.hr.hdm.formplugin.reg.web.batch.importvalidator;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.reg.service.helper.RegServiceHelper;
import kd.hr.hdm.business.domain.reg.repository.RegEntryRepository;
import kd.hr.hdm.business.domain.utils.PerChgBizUtils;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.core.validate.AbstractEntryValidateHandler;

public class RegBatchCrossValidator extends AbstractEntryValidateHandler {
    private static final Log LOGGER = LogFactory.getLog(RegBatchCrossValidator.class);

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.BEFORE;
    }

    @Override
    public void validate(List<EntryImptBillData> list, ImportLog importLog) {

        //提前申请异动单据编码
        List<DynamicObject> entryRegBillList = list.stream().map(temp -> RegEntryRepository.getInstance().generateEmptyDynamicObject()).collect(Collectors.toList());
        // Numbers are requested for every row, including rows skipped below, because the loop
        // reads them by the same index i as list, so the two lists must line up row for row.
        List<String> batchRegentryNumbers = CodeRuleServiceHelper.getNumbers("hdm_entryregbill", entryRegBillList);

        // 涉及所有待转正人员
        Map<String, EntryImptBillData> entryMap = new HashMap<>(list.size());
        // 涉及所有人员信息
        List<Map<String, Object>> params = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            EntryImptBillData importBillData = list.get(i);
            JSONObject entry = importBillData.getData().getJSONObject("entryentity");
            // The number is written before the skip checks, so rows that failed earlier validation
            // still carry an ebillno.
            entry.put("ebillno", batchRegentryNumbers.get(i));
            // Rows are kept out of the batch check when MustInputPass or validatorflag is present
            // and false; a missing key counts as passing.
            if (entry.containsKey("MustInputPass") && !entry.getBoolean("MustInputPass")) {
                continue;
            }
            if (entry.containsKey("validatorflag") && !entry.getBoolean("validatorflag")) {
                continue;
            }
            JSONObject ermanfile = entry.getJSONObject("bb_em_tid");
            // Only rows whose person file resolved to an id are cross-checked; other rows get no
            // entry in entryMap and so can never receive a cross-check error.
            if (ermanfile.containsKey("id")) {
                Map<String, Object> param = new HashMap<>();
                param.put("billNo", entry.getString("ebillno"));
                param.put("actionId", entry.getJSONObject("affaction").getString("id"));
                try {
                    // The row's b_effectivedate wins and the file's preactualdate is the fallback,
                    // both sent as epoch milliseconds. Any failure here is logged and aborts the
                    // whole batch with a KDException instead of flagging just this row.
                    param.put("effectTime", entry.getDate("b_effectivedate") == null ? ermanfile.getDate("preactualdate").getTime() : entry.getDate("b_effectivedate").getTime());
                } catch (Exception exception) {
                    LOGGER.error("effectdate parse error:", exception);
                    throw new KDException(exception, BosErrorCode.systemError, new Object[0]);
                }
                param.put("assignment_id", ermanfile.getString("assignment_id"));
                param.put("employeeId", ermanfile.getString("employee_id"));
                // Keyed by the reserved bill number, because results come back tagged with
                // billNoSource and this map is the only way back to the row.
                entryMap.put(entry.getString("ebillno"), importBillData);
                params.add(param);
            }
        }

        // 校验
        Map<Long, List<Map<String, Object>>> batchCrossValidateResult = PerChgBizUtils.getBatchCrossValidateResult(params);

        for (Map.Entry<Long, List<Map<String, Object>>> result : batchCrossValidateResult.entrySet()) {

            if (ObjectUtils.isEmpty(result.getValue())) {
                continue;
            }
            List<Map<String, Object>> crossList = result.getValue();
            // billNoSource goes through String.valueOf, so an entry without it is grouped under
            // "null" and matches no row in entryMap.
            Map<String, List<Map<String, Object>>> crossMap = crossList.stream().collect(Collectors.groupingBy(cross -> String.valueOf(cross.get("billNoSource"))));
            for (Map.Entry<String, List<Map<String, Object>>> cross : crossMap.entrySet()) {
                String ebillNo = cross.getKey();
                List<Map<String, Object>> crossValidateList = cross.getValue();
                if (ObjectUtils.isEmpty(crossValidateList) || !entryMap.containsKey(ebillNo)) {
                    continue;
                }
                // 数据处理
                dealCrossValidate(crossValidateList, entryMap.get(ebillNo), importLog);
            }
        }
    }

    /**
     * Joins every entry whose crossValidNoti equals "3" as "actionName（billNo）、"; entries with any
     * other value add nothing. For example, hits A/B1 and C/B2 build "A（B1）、C（B2）、". The row gets
     * an error only if at least one entry matched.
     */
    private void dealCrossValidate(List<Map<String, Object>> crossValidateList, EntryImptBillData importBillData, ImportLog importLog) {

        StringBuilder errorMsgSb = new StringBuilder();
        for (Map<String, Object> crossMap : crossValidateList) {
            String crossValidateRange =  (String) crossMap.get("crossValidNoti");
            String actionName = (String) crossMap.get("actionName");
            String crossBillNo = (String) crossMap.get("billNo");
            StringBuilder sb = new StringBuilder().append(actionName).append("（").append(crossBillNo).append("）").append("、");
            if (HRStringUtils.equals("3", crossValidateRange)) {
                errorMsgSb.append(sb);
            }
        }

        if (errorMsgSb.length() > 0) {
            String personName = importBillData.getData().getJSONObject("entryentity").getJSONObject("bb_em_tid").getString("ermanfileNameInDb");
            // The substring drops the trailing "、", so the message names the person from
            // ermanfileNameInDb followed by "A（B1）、C（B2）".
            String errorMsg = ResManager.loadKDString("检测到“%1$s”已发生“%2$s”，不可发起转正。", "RegBatchCrossValidator_0", "hr-hdm-formplugin", new Object[]{personName, errorMsgSb.substring(0, errorMsgSb.length() - 1)});
            RegServiceHelper.writeErrorInfo(importBillData, importLog, errorMsg);
        }
    }
}
