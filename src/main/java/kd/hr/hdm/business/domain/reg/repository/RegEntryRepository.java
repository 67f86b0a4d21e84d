/*
 * Gives shared access to hdm_entryregbill; generateEmptyDynamicObject returns a new, unsaved
 * object of that entity for the caller to fill in.
 */
package kd.hr.hdm.business.domain.reg.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 批量转正单分录的转正单（hdm_entryregbill）
 */
public class RegEntryRepository {

    private static final RegEntryRepository INSTANCE = new RegEntryRepository();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hdm_entryregbill");

    public static RegEntryRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return serviceHelper.generateEmptyDynamicObject();
    }
}
