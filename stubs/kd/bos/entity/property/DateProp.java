/* Stand-in of the host platform: a field holding a value of type Date. */
package kd.bos.entity.property;

public class DateProp extends FieldProp {

    public DateProp() {
        setPropertyType(java.util.Date.class);
        setDefaultValue(null);
    }
}
