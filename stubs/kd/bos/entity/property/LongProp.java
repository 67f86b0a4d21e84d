/* Stand-in of the host platform: a field holding a value of type Long. */
package kd.bos.entity.property;

public class LongProp extends FieldProp {

    public LongProp() {
        setPropertyType(Long.class);
        setDefaultValue(0L);
    }
}
