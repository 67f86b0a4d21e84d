/* Stand-in of the host platform: entity types by entity name, read from the definitions. */
package kd.bos.entity;

import standin.Metadata;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityName) {
        return Metadata.entityType(entityName);
    }
}
