/*
 * Runs before upload and rejects rows whose person already has an in-process bill other than the
 * batch being edited. Eligible rows are keyed by person file id, and IRegBillService returns the
 * in-process bills for those ids. A bill with mid 0 is reported at once with its own billno. A
 * bill with a nonzero mid is grouped under that mid, and the batch bills are then loaded in one
 * query so the batch's billno is reported instead. pkValue comes from the constructor and marks
 * the current batch's own bills, which are skipped.
 */
package kd.hr.hdm.formplugin.reg.web.batch.importvalidator;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.application.reg.service.helper.RegServiceHelper;
import kd.hr.hdm.business.domain.reg.repository.BatchRegRepository;
import kd.hr.hdm.business.domain.reg.service.bill.IRegBillService;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.core.validate.AbstractEntryValidateHandler;

public class RegBillUniqueValidator extends AbstractEntryValidateHandler {


    /**
     * Compared with each found bill's mid so that bills already belonging to the batch being
     * edited do not count as conflicts.
     */
    private Object pkValue;

    public RegBillUniqueValidator(Object pkValue) {
        this.pkValue = pkValue;
    }

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        // 在上传期校验
        return ValidatorOrderEnum.BEFORE;
    }

    @Override
    public void validate(List<EntryImptBillData> list, ImportLog importLog) {
        Map<Long, List<EntryImptBillData>> map = new HashMap<>();
        // Only rows whose MustInputPass or validatorflag is absent or true take part. When two
        // rows name the same person, the merge keeps the first, so a later duplicate row is
        // neither checked nor flagged here.
        Map<Long, EntryImptBillData> importDataMap = list.stream().filter(importBillData -> {
            // 是否必须通过
            JSONObject entry = importBillData.getData().getJSONObject("entryentity");
            if (entry.containsKey("MustInputPass") && !entry.getBoolean("MustInputPass")) {
                return false;
            }
            // 是否走校验
            if (entry.containsKey("validatorflag") && !entry.getBoolean("validatorflag")) {
                return false;
            }
            return true;
        }).collect(Collectors.toMap(
                importBillData -> importBillData.getData().getJSONObject("entryentity").getJSONObject("bb_em_tid").getLong("id"),
                Function.identity(),
                (oldV, newV) -> oldV));

        DynamicObject[] regBills = IRegBillService.getInstance().queryBillInProcess(importDataMap.keySet());
        for (DynamicObject regBill : regBills) {
            // 过滤掉当前单据
            if (HRObjectUtils.equals(regBill.getLong("mid"), pkValue)) {
                continue;
            }
            long empId = regBill.getLong("bb_em_tid.id");
            if (importDataMap.containsKey(empId)) {
                EntryImptBillData importBillData = importDataMap.get(empId);
                long mid = regBill.getLong("mid");
                // A nonzero mid links the bill to a batch bill, whose number is looked up below;
                // zero means a standalone bill, so its own billno goes straight into the message.
                if (mid != 0) {
                    List<EntryImptBillData> ibds = map.getOrDefault(mid, new ArrayList<>());
                    ibds.add(importBillData);
                    map.put(mid, ibds);
                } else {
                    // loadKDString gets no arguments, so the placeholders survive and
                    // String.format fills %1$s with the person name and %2$s with the conflicting
                    // bill number.
                    RegServiceHelper.writeErrorInfo(importBillData, importLog, String.format(Locale.ROOT,
                            ResManager.loadKDString("检测到“%1$s”存在其他的转正事务，单据编号为“%2$s”，不可重复发起。",
                                    "RegBillUniqueValidator_0", "hr-hdm-formplugin", new Object[]{}),
                            importBillData.getData().getJSONObject("entryentity")
                                    .getJSONObject("bb_em_tid")
                                    .getString("ermanfileNameInDb"),
                            regBill.getString("billno")
                    ));
                }

            }
        }
        if (map.isEmpty()) {
            return;
        }

        // Only billno and id are loaded, because id matches the keys of map and billno is all the
        // message needs.
        DynamicObject[] batchRegs = BatchRegRepository.getInstance().queryByIds("billno, id", map.keySet());
        if (batchRegs == null || batchRegs.length == 0) {
            return;
        }
        for (DynamicObject batchReg : batchRegs) {
            long applyId = batchReg.getLong("id");
            List<EntryImptBillData> importBillDatas = map.get(applyId);
            // Every row grouped under this batch gets the same message carrying the batch's
            // billno, even when several rows point at it.
            importBillDatas.forEach(importBillData -> RegServiceHelper.writeErrorInfo(importBillData, importLog, String.format(Locale.ROOT,
                    ResManager.loadKDString("检测到“%1$s”存在其他的转正事务，单据编号为“%2$s”，不可重复发起。",
                            "RegBillUniqueValidator_0", "hr-hdm-formplugin", new Object[]{}),
                    importBillData.getData().getJSONObject("entryentity")
                            .getJSONObject("bb_em_tid")
                            .getString("ermanfileNameInDb"),
                    batchReg.getString("billno"))
            ));
        }
    }
}
