/*
 * Compares the stored bill with the values now in the data model for the company, org and position
 * fields, returning true as soon as any one of them counts as changed.
 */
package kd.hr.hdm.business.application.transfer.dto;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

/**
 * 信息变更是否影响编制：调入公司、部门或岗位与变更前不同时影响编制占用
 */
public class StaffIsUpdateJudgementVO {

    private static final String[] STAFF_FIELDS = {"acompany", "aorg", "aposition"};

    private final DynamicObject beforeBill;

    private final IDataModel model;

    public StaffIsUpdateJudgementVO(DynamicObject beforeBill, IDataModel model) {
        this.beforeBill = beforeBill;
        this.model = model;
    }

    public boolean isUpdate() {
        for (String field : STAFF_FIELDS) {
            // The earlier value comes from beforeBill and the current value from the model;
            // TransferCommonUtil decides what counts as a change.
            if (TransferCommonUtil.isChandeFieldVal(beforeBill.getDynamicObject(field), (DynamicObject) model.getValue(field))) {
                return true;
            }
        }
        return false;
    }
}
