/*
 * Wraps one helper bound to hdm_transferapply behind a shared instance, offering a load by primary
 * key, filtered or id-list queries, and a batch update.
 */
package kd.hr.hdm.business.domain.transfer.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调动单数据访问
 */
public class TransferBillRepository {

    private static final TransferBillRepository INSTANCE = new TransferBillRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hdm_transferapply");

    public static TransferBillRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject queryOne(String fields, Object pk) {
        return serviceHelper.queryOne(fields, pk);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return serviceHelper.query(fields, filters);
    }

    /**
     * Builds an id in-list filter from the given ids and runs the same query as the filter
     * overload.
     */
    public DynamicObject[] query(String fields, List<Long> ids) {
        return serviceHelper.query(fields, new QFilter[] {new QFilter("id", "in", ids)});
    }

    public void update(List<DynamicObject> bills) {
        // Converts the list to an array so the helper saves all bills in one update call.
        serviceHelper.update(bills.toArray(new DynamicObject[0]));
    }
}
