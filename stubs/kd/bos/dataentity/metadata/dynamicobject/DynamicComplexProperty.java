/*
 * Stand-in of the host platform: a property holding another object, such as a base-data
 * reference. The referenced type is looked up by entity name when first needed, so types that
 * refer to each other load without end.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import standin.Metadata;

public class DynamicComplexProperty extends DynamicProperty {

    private final String complexTypeName;

    private DynamicObjectType complexType;

    public DynamicComplexProperty(String name, String complexTypeName) {
        super(name, Object.class);
        this.complexTypeName = complexTypeName;
    }

    public DynamicObjectType getComplexType() {
        if (complexType == null && complexTypeName != null) {
            complexType = Metadata.entityType(complexTypeName);
        }
        return complexType;
    }

    public String getComplexTypeName() {
        return complexTypeName;
    }
}
