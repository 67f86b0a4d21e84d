/* Stand-in of the host platform: a field holding a value of type String. */
package kd.bos.entity.property;

public class PictureProp extends FieldProp {

    public PictureProp() {
        setPropertyType(String.class);
        setDefaultValue("");
    }
}
