/*
 * Singleton reader for the hbss_laborrelstatus entity; queryAll returns every record with the
 * requested fields, because it passes an empty filter array.
 */
package kd.hr.hdm.business.domain.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 劳动关系状态（hbss_laborrelstatus）
 */
public class LaborrelstatusRepository {

    private static final LaborrelstatusRepository INSTANCE = new LaborrelstatusRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_laborrelstatus");

    public static LaborrelstatusRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] queryAll(String fields) {
        return serviceHelper.query(fields, new QFilter[0]);
    }
}
