/*
 * Runs before upload and flags every row whose person already has an in-process bill. It gathers
 * the person ids of all rows and asks RegBillServiceImpl for their in-process bills in one call.
 * Each person id is mapped to a bill number, and a fixed message is written to the person-file
 * error info of every matching row. Unlike the other validators, it does not skip rows whose
 * MustInputPass or validatorflag is false.
 */
package kd.hr.hdm.formplugin.reg.web.batch.importvalidator;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.application.reg.service.helper.RegServiceHelper;
import kd.hr.hdm.business.domain.reg.service.impl.bill.RegBillServiceImpl;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.core.validate.AbstractEntryValidateHandler;

public class RegEntryDuplicateValidator extends AbstractEntryValidateHandler {

    private static final Log LOGGER = LogFactory.getLog(RegEntryDuplicateValidator.class);

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.BEFORE;
    }

    @Override
    public void validate(List<EntryImptBillData> list, ImportLog importLog) {
        // 1. 获取人员信息
        List<Long> employeeIds = new ArrayList<>(list.size());
        list.forEach(importBillData -> {
            JSONObject entry = importBillData.getData().getJSONObject("entryentity");
            JSONObject employee = entry.getJSONObject("bb_em_tid");
            // Rows with no person object, or with a person object that lacks an id, add nothing to
            // the query.
            if (ObjectUtils.isEmpty(employee) || !employee.containsKey("id")) {
                return;
            }
            Long employeeId = employee.getLong("id");
            employeeIds.add(employeeId);
        });
        // When no row names a person, the service is not called at all.
        if (employeeIds.isEmpty()) {
            return;
        }

        // 2. 获取人员在途转正单据
        RegBillServiceImpl regBillService = new RegBillServiceImpl();
        DynamicObject[] processRegBillColl = regBillService.queryBillInProcess(employeeIds);
        // With no in-process bills there is nothing to flag. Otherwise the next map keeps only the
        // first bill number per person, because only whether a person has a bill matters.
        if (processRegBillColl == null || processRegBillColl.length < 1) {
            return;
        }
        // 保存人员和对应转正单据
        Map<Long, String> empIdProcessRegBillMap = Arrays.stream(processRegBillColl).collect(
                Collectors.toMap(
                        dy -> dy.getDynamicObject("bb_em_tid").getLong("id"),
                        dy -> dy.getString("billno"),
                        (v1, v2) -> v1));

        // 3. 校验
        list.forEach(importBillData -> {
            JSONObject entry = importBillData.getData().getJSONObject("entryentity");
            JSONObject employee = entry.getJSONObject("bb_em_tid");
            // Only a missing person object stops the check here; all rows naming the same person
            // are flagged, not just the first.
            if (ObjectUtils.isEmpty(employee)) {
                return;
            }
            Long employeeId = employee.getLong("id");

            // The check passes on a non-empty bill number, so a found bill with a blank billno
            // does not flag the row.
            if (StringUtils.isNotEmpty(empIdProcessRegBillMap.get(employeeId))) {
                // The message names neither the person nor the bill, unlike the messages in the
                // other two validators.
                RegServiceHelper.writeErmanFileErrorInfo(importBillData, importLog, ResManager.loadKDString("已存在相同的转正单据，请重新调整。", "RegEntryDuplicateValidator_0", "hr-hdm-formplugin", new Object[0]));
            }
        });
    }
}
