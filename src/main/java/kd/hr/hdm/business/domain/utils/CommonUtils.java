/*
 * Clears the business-changed flag of selected fields on the form's data entity, then resets the
 * model's overall changed flag once no business-changed property remains.
 */
package kd.hr.hdm.business.domain.utils;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 单据页面公共方法
 */
public class CommonUtils {

    /**
     * 将字段标记为未变更（单据上没有的字段跳过）；没有其他变更字段时，页面数据也视为未变更
     */
    public static void setPropertyNotDataChanged(IDataModel model, String[] fields) {
        DynamicObject dataEntity = model.getDataEntity();
        DataEntityState dataEntityState = dataEntity.getDataEntityState();
        for (String field : fields) {
            DynamicProperty property = dataEntity.getDynamicObjectType().getProperty(field);
            if (property != null) {
                // The entity state addresses properties by ordinal, so each field name is first
                // resolved to its property through the entity's type.
                dataEntityState.setBizChanged(property.getOrdinal(), false);
            }
        }
        // The model stays marked as changed while any other field is still flagged, so real edits
        // are not hidden.
        if (!dataEntityState.getBizChangedProperties().iterator().hasNext()) {
            model.setDataChanged(false);
        }
    }
}
