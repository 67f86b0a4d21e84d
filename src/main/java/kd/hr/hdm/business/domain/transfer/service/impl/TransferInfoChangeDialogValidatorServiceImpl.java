/*
 * Detects whether a transfer bill changed after its info-change dialog opened by comparing the
 * bill's modification time with the one held in the dialog model.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hdm.business.domain.transfer.service.ITransferInfoChangeDialogValidatorService;

public class TransferInfoChangeDialogValidatorServiceImpl implements ITransferInfoChangeDialogValidatorService {

    public static final TransferInfoChangeDialogValidatorServiceImpl INSTANCE = new TransferInfoChangeDialogValidatorServiceImpl();

    @Override
    public boolean checkVersion(DynamicObject bill, IDataModel model) {
        Date billModifyTime = bill.getDate("modifytime");
        Date modelModifyTime = (Date) model.getValue("modifytime");
        // Compares millisecond values rather than Date objects, so a Timestamp and a Date for the
        // same instant still match; two nulls count as equal, and one null against a value counts
        // as changed.
        return Objects.equals(billModifyTime == null ? null : billModifyTime.getTime(),
            modelModifyTime == null ? null : modelModifyTime.getTime());
    }
}
