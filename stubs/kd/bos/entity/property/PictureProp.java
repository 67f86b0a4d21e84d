/* Stand-in of the host platform: a field holding a value of type String. */
package kd.bos.entity.property;

public class PictureProp extends FieldProp {

    private String defaultImgKey;

    public PictureProp() {
        setPropertyType(String.class);
        setDefaultValue("");
    }

    /** The image shown where none is set (its definition's "defaultimg"). */
    public String getDefaultImgKey() {
        return defaultImgKey;
    }

    public void setDefaultImgKey(String defaultImgKey) {
        this.defaultImgKey = defaultImgKey;
    }
}
