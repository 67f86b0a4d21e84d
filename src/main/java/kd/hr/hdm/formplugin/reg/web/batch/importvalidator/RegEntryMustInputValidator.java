/*
 * Marks rows that lack any of the employee, affaction, regcomment or regcategory objects by
 * setting MustInputPass to false on the entry. This validator only ever sets false and never sets
 * true. The later validators treat a missing flag as passed and skip rows whose flag is false.
 */
package kd.hr.hdm.formplugin.reg.web.batch.importvalidator;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.core.validate.AbstractEntryValidateHandler;

public class RegEntryMustInputValidator extends AbstractEntryValidateHandler {
    private static final Log LOGGER = LogFactory.getLog(RegEntryMustInputValidator.class);
    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.BEFORE;
    }

    @Override
    public void validate(List<EntryImptBillData> dataList, ImportLog importLog) {
        dataList.forEach(importBillData -> {
            JSONObject entry = importBillData.getData().getJSONObject("entryentity");
            JSONObject employee = entry.getJSONObject("bb_em_tid");
            JSONObject affaction = entry.getJSONObject("affaction");
            JSONObject regComment = entry.getJSONObject("regcomment");
            // Only the presence of each object is checked; an object that is present but empty
            // still passes.
            JSONObject regCategory = entry.getJSONObject("regcategory");
            // 如果该数据必填项没有通过校验，就不继续校验
            if (employee == null || affaction == null || regComment == null || regCategory == null)
                entry.put("MustInputPass", false);
        });

    }
}
