/* Stand-in of the host platform: loads stored objects of an entity from the stand-in store, and makes new ones. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import standin.Store;

public class BusinessDataServiceHelper {

    /** The stored object of that id, or null. */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return Store.get().load(entityName, pk);
    }

    /** A new object of the entity, not stored. */
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public static DynamicObject newDynamicObject(String entityName, boolean setDefaultValue, Object context) {
        return newDynamicObject(entityName);
    }
}
