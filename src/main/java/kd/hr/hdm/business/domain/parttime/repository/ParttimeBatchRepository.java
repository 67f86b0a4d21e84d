/*
 * Gives one shared gateway to the hdm_batchparttime entity, with field-limited queries, a full
 * load by id and updates, all through one helper bound to that entity.
 */
package kd.hr.hdm.business.domain.parttime.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 批量兼职单数据访问
 */
public class ParttimeBatchRepository {

    private static final ParttimeBatchRepository INSTANCE = new ParttimeBatchRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hdm_batchparttime");

    public static ParttimeBatchRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject queryOne(String fields, Object pk) {
        return serviceHelper.queryOne(fields, pk);
    }

    /**
     * 单据完整数据，不存在时为空
     */
    public DynamicObject load(Long pk) {
        // Unlike queryOne, which reads only the named fields, this loads the whole object that
        // matches the id filter.
        return serviceHelper.loadDynamicObject(new QFilter[] {new QFilter("id", "=", pk)});
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return serviceHelper.query(fields, filters);
    }

    public void update(DynamicObject... bills) {
        serviceHelper.update(bills);
    }
}
