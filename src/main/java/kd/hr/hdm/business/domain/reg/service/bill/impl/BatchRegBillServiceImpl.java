/*
 * Serves batch regularization records by passing field lists, primary keys and filters straight to
 * the batch repository singleton, with no logic of its own.
 */
package kd.hr.hdm.business.domain.reg.service.bill.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.reg.repository.BatchRegRepository;
import kd.hr.hdm.business.domain.reg.service.bill.IBatchRegBillService;

public class BatchRegBillServiceImpl implements IBatchRegBillService {

    /**
     * Shared instance returned to callers; the class holds no other state.
     */
    public static final BatchRegBillServiceImpl INSTANCE = new BatchRegBillServiceImpl();

    @Override
    public DynamicObject queryOne(String fields, Long pk) {
        return BatchRegRepository.getInstance().queryOne(fields, pk);
    }

    @Override
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return BatchRegRepository.getInstance().query(fields, filters);
    }
}
