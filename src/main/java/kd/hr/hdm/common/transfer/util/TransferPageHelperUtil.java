/*
 * Builds comma-separated field lists from cached entity metadata for single and batch transfer
 * bills, exposed through one shared instance.
 */
package kd.hr.hdm.common.transfer.util;

import java.util.StringJoiner;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.EntityMetadataCache;

/**
 * 调动单查询字段
 */
public class TransferPageHelperUtil {

    private static final TransferPageHelperUtil INSTANCE = new TransferPageHelperUtil();

    public static TransferPageHelperUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 调动单的全部字段
     */
    public String getSingleAllFieldsStr() {
        return allFields("hdm_transferapply");
    }

    /**
     * 批量调动单的全部字段，分录字段带分录标识前缀
     */
    public String getBatchAllFieldsStr() {
        return allFields("hdm_transferbatch");
    }

    private String allFields(String entityName) {
        StringJoiner fields = new StringJoiner(",");
        for (IDataEntityProperty property : EntityMetadataCache.getDataEntityType(entityName).getProperties()) {
            // Each entry collection expands to one item per child field, prefixed with the entry
            // name, as in entryentity.id. Collections nested inside an entry are not expanded
            // further and appear only as a prefixed name.
            if (property instanceof DynamicCollectionProperty) {
                DynamicCollectionProperty entry = (DynamicCollectionProperty) property;
                for (IDataEntityProperty entryProperty : entry.getItemType().getProperties()) {
                    fields.add(property.getName() + "." + entryProperty.getName());
                }
            } else {
                // Header fields are added by name alone, in metadata order.
                fields.add(property.getName());
            }
        }
        return fields.toString();
    }
}
