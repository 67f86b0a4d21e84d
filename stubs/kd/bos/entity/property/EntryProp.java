/* Stand-in of the host platform: an entry of an entity, holding its rows. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.EntryType;

public class EntryProp extends DynamicCollectionProperty {

    public EntryProp(String name, EntryType itemType) {
        super(name, itemType);
    }
}
