/* Stand-in of the host platform: a base-data field, holding the referenced row. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;

public class BasedataProp extends DynamicComplexProperty {

    public BasedataProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }
}
