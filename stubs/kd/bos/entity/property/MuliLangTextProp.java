/* Stand-in of the host platform: a field holding a value of type ILocaleString. */
package kd.bos.entity.property;

public class MuliLangTextProp extends FieldProp {

    public MuliLangTextProp() {
        setPropertyType(kd.bos.dataentity.entity.ILocaleString.class);
        setDefaultValue(null);
    }
}
