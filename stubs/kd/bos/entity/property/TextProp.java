/* Stand-in of the host platform: a field holding a value of type String. */
package kd.bos.entity.property;

public class TextProp extends FieldProp {

    public TextProp() {
        setPropertyType(String.class);
        setDefaultValue("");
    }
}
