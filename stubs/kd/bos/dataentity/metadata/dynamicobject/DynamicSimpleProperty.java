/* Stand-in of the host platform: a property holding one plain value. */
package kd.bos.dataentity.metadata.dynamicobject;

import standin.Values;

public class DynamicSimpleProperty extends DynamicProperty {

    private Object defaultValue;

    public DynamicSimpleProperty() {
    }

    public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
        super(name, propertyType);
        this.defaultValue = defaultValue;
    }

    @Override
    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public Object convert(Object value) {
        return Values.to(getPropertyType(), value);
    }
}
