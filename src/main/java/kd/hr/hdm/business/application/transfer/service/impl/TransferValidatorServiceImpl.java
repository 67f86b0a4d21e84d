/*
 * Builds a predicate over a list of transfer bills that fails when any filled base-data field
 * (company, org, position, job or workplace) has an enable value other than "1". For each such
 * bill, it records the disabled item's name and the operation name on that bill's context.
 */
package kd.hr.hdm.business.application.transfer.service.impl;

import java.util.List;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.application.transfer.dto.DataDiv;
import kd.hr.hdm.business.application.transfer.service.ITransferValidatorService;

public class TransferValidatorServiceImpl implements ITransferValidatorService {

    public static final TransferValidatorServiceImpl INSTANCE = new TransferValidatorServiceImpl();

    private static final String[] BASE_DATA_FIELDS = {"arealitycompany", "ba_po_adminorg", "ba_po_position", "ba_po_job", "ba_po_workplace"};

    private static final String ENABLE = "1";

    @Override
    public Predicate<List<DataDiv>> validateBaseDataEnable(String operationName) {
        return dataDivs -> {
            boolean passed = true;
            for (DataDiv dataDiv : dataDivs) {
                for (String field : BASE_DATA_FIELDS) {
                    DynamicObject baseData = dataDiv.getDynamicObject().getDynamicObject(field);
                    // Null fields, and objects without an enable property, are skipped.
                    if (baseData != null && baseData.containsProperty("enable") && !ENABLE.equals(baseData.getString("enable"))) {
                        dataDiv.getValidatorContext().setResult("validateBaseDataEnable", ResManager.loadKDString(
                            "“%1$s”已禁用，不能%2$s。", "TransferValidatorServiceImpl_0", "hr-hdm-business", baseData.getString("name"), operationName));
                        passed = false;
                        // Only the first disabled field of each bill is reported. The outer loop
                        // still visits every bill, and the predicate returns false if any bill
                        // failed.
                        break;
                    }
                }
            }
            return passed;
        };
    }
}
