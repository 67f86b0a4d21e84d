/* Stand-in of the host platform: a field of an entity. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class FieldProp extends DynamicSimpleProperty {

    public FieldProp() {
    }

    /** The field's default value, as the definition gives it. */
    public Object getDefValue() {
        return getDefaultValue();
    }
}
