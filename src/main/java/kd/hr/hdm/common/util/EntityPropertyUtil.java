/*
 * Sets or clears the business-changed flag of the named properties on one entity by looking each
 * name up on the entity's type and flagging its ordinal in the entity's state.
 */
package kd.hr.hdm.common.util;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * 实体属性工具
 */
public class EntityPropertyUtil {

    private EntityPropertyUtil() {
    }

    /**
     * 设置实体上这些属性的业务变更标记，实体上没有的属性略过
     */
    public static void setBizChanged(DynamicObject dataEntity, boolean changed, String[] properties) {
        DataEntityState state = dataEntity.getDataEntityState();
        for (String name : properties) {
            // Names missing from the type are skipped. properties must be non-null, since it is
            // iterated directly.
            DynamicProperty property = dataEntity.getDynamicObjectType().getProperty(name);
            if (property != null) {
                state.setBizChanged(property.getOrdinal(), changed);
            }
        }
    }
}
