/* Stand-in of the host platform: loads stored objects of an entity from the stand-in store. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class BusinessDataServiceHelper {

    /** The stored object of that id, or null. */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return Store.get().load(entityName, pk);
    }
}
