/*
 * Declares the transfer-info dialog's stale-data check, which compares the latest bill's
 * modification time with the one the dialog carried so that edits made after opening are detected.
 */
package kd.hr.hdm.business.domain.transfer.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferInfoChangeDialogValidatorServiceImpl;

/**
 * 调动信息弹窗校验
 */
public interface ITransferInfoChangeDialogValidatorService {

    static ITransferInfoChangeDialogValidatorService getInstance() {
        return TransferInfoChangeDialogValidatorServiceImpl.INSTANCE;
    }

    /**
     * 弹窗打开后单据是否未被修改：单据的修改时间与弹窗带出的修改时间相同
     *
     * @param bill  最新的单据
     * @param model 弹窗数据
     */
    boolean checkVersion(DynamicObject bill, IDataModel model);
}
