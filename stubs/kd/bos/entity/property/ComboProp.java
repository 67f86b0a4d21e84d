/* Stand-in of the host platform: a field holding a value of type String. */
package kd.bos.entity.property;

public class ComboProp extends FieldProp {

    public ComboProp() {
        setPropertyType(String.class);
        setDefaultValue("");
    }
}
