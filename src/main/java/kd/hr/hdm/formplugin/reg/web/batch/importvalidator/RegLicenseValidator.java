/*
 * Checks that each imported employee holds a valid license, using one batch call to
 * HRCertValidateServiceHelper. Rows are first filtered and collected by employee id. Each
 * collected row then gets an error when the service returns no entry for that id, or returns an
 * entry whose status is false.
 */
package kd.hr.hdm.formplugin.reg.web.batch.importvalidator;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.application.reg.service.helper.RegServiceHelper;
import kd.hr.hpfs.business.application.service.cert.HRCertValidateServiceHelper;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.core.validate.AbstractEntryValidateHandler;

/**
 * 校验批量转正申请导入数据员工的许可
 */
public class RegLicenseValidator extends AbstractEntryValidateHandler {


    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.BEFORE;
    }

    @Override
    public void validate(List<EntryImptBillData> dataList, ImportLog importLog) {
        Map<Long, EntryImptBillData> dataMap = new HashMap<>(dataList.size());

        List<Long>  empIdList = new ArrayList<>(dataList.size());

        dataList.forEach(importBillData -> {
            // Rows that failed the must-input check, or that another validator marked with
            // validatorflag false, are left out.
            JSONObject entry = importBillData.getData().getJSONObject("entryentity");
            // 如果该数据必填项或其他校验没有通过，就不继续校验
            if ((entry.containsKey("MustInputPass") && !entry.getBoolean("MustInputPass")) || (entry.containsKey("validatorflag") && !entry.getBoolean("validatorflag"))) {
                return;
            }

            JSONObject ermanfile = entry.getJSONObject("bb_em_tid");
            Long personId = ermanfile.getLong("id");
            // A row with a null or zero employee id is neither checked nor reported by this
            // validator.
            if(personId != null && personId != 0L) {
                empIdList.add(personId);
                // dataMap keeps only the last row for each employee, so an error is written to
                // that row alone when the same employee appears more than once.
                dataMap.put(personId, importBillData);
            }
        });


        Map<Long, Map<String, Object>> personLicenseMap = HRCertValidateServiceHelper.checkPersonLicenses(Sets.newHashSet(empIdList));

        dataMap.forEach((personId, importBillData) -> {
            // A null result, or an id missing from it, is reported as no licensed person being
            // found.
            if(personLicenseMap != null && personLicenseMap.containsKey(personId)) {
                Map<String, Object> licenseMap = personLicenseMap.get(personId);
                // An empty license map counts as passing; otherwise status must be true, and the
                // message uses the name and number from the map.
                if(licenseMap.size() > 0 && !(boolean)licenseMap.get("status")) {
                    // %1$s（%2$s）许可校验异常，无法发起转正，请联系系统管理员确认许可信息。
                    RegServiceHelper.writeErrorInfo(importBillData, importLog,
                            String.format(ResManager.loadKDString("%1$s（%2$s）许可校验异常，无法发起转正，请联系系统管理员确认许可信息。", "RegLicenseValidator_1", "hr-hdm-formplugin", new Object[0]), licenseMap.get("name"), licenseMap.get("number")));
                   return;
                }
            } else {
                // 未检查到许可人员。
                RegServiceHelper.writeErrorInfo(importBillData, importLog,
                        ResManager.loadKDString("未检查到许可人员。", "RegLicenseValidator_0", "hr-hdm-formplugin", new Object[0]));
                return;
            }
        });
    }
}
