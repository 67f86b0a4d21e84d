package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferBillServiceImpl;

/**
 * 调动单领域服务
 */
public interface ITransferBillService {

    static ITransferBillService getInstance() {
        return TransferBillServiceImpl.INSTANCE;
    }

    DynamicObject queryOne(String fields, Object pk);

    DynamicObject[] query(String fields, QFilter[] filters);

    void update(List<DynamicObject> bills);

    /**
     * 设置变更后主业务组织：取变更后行政组织所属的业务组织
     */
    void setAMainOrg(List<DynamicObject> bills);
}
