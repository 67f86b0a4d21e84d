/* Stand-in of the host platform: a multi-select base-data field; each row holds one reference in fbasedataid. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends DynamicCollectionProperty {

    public MulBasedataProp(String name, String baseEntityId) {
        super(name, null);
        DynamicObjectType itemType = new DynamicObjectType(name);
        LongProp pk = new LongProp();
        pk.setName("pkid");
        itemType.addProperty(pk);
        itemType.addProperty(new BasedataProp("fbasedataid", baseEntityId));
        setItemType(itemType);
    }
}
