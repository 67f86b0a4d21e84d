/*
 * Checks that a transfer bill has the fields it needs before it takes effect. A static ordered map
 * lists each field key with its display name. The predicate walks this map and gathers the names
 * of null fields; when any are missing, it writes one message under the validateMustInputFields
 * key and returns false.
 */
package kd.hr.hdm.business.application.transfer.service.impl;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.application.transfer.service.IEffectTransferService;

public class EffectTransferServiceImpl implements IEffectTransferService {

    public static final EffectTransferServiceImpl INSTANCE = new EffectTransferServiceImpl();

    /**
     * 生效必填的字段及其名称
     */
    private static final Map<String, String> MUST_INPUT_FIELDS = new LinkedHashMap<>();

    static {
        // Insertion order here is the order in which the missing names appear in the message.
        MUST_INPUT_FIELDS.put("bb_em_tid", ResManager.loadKDString("员工", "EffectTransferServiceImpl_0", "hr-hdm-business"));
        MUST_INPUT_FIELDS.put("b_effectivedate", ResManager.loadKDString("实际调动日期", "EffectTransferServiceImpl_1", "hr-hdm-business"));
        MUST_INPUT_FIELDS.put("arealitycompany", ResManager.loadKDString("实际调入公司", "EffectTransferServiceImpl_2", "hr-hdm-business"));
        MUST_INPUT_FIELDS.put("ba_po_adminorg", ResManager.loadKDString("实际调入部门", "EffectTransferServiceImpl_3", "hr-hdm-business"));
    }

    @Override
    public Predicate<DataDiv> validateMustInputFields() {
        return dataDiv -> {
            DynamicObject bill = dataDiv.getDynamicObject();
            StringJoiner empty = new StringJoiner("、");
            MUST_INPUT_FIELDS.forEach((field, name) -> {
                // Only a null value counts as missing.
                if (bill.get(field) == null) {
                    empty.add(name);
                }
            });
            if (empty.length() == 0) {
                return true;
            }
            // The missing names are joined with "、" in map order and formatted together with the
            // bill's billno; for example, a bill lacking both the employee and the department
            // lists those two names, in that order.
            dataDiv.getValidatorContext().setResult("validateMustInputFields", ResManager.loadKDString("调动单%1$s请填写%2$s。",
                "EffectTransferServiceImpl_4", "hr-hdm-business", bill.getString("billno"), empty.toString()));
            return false;
        };
    }
}
