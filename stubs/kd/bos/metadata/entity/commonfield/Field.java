/* Stand-in of the host platform: the metadata of a field: its key, name in the data and default value. */
package kd.bos.metadata.entity.commonfield;

import java.util.Map;

public abstract class Field<T> {

    private String id;

    private String key;

    private String fieldName;

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /** Puts the field's type and default into its edit control's metadata. */
    public void describe(Map<String, Object> control) {
        control.put("field", key == null ? fieldName : key);
        control.put("fieldid", id);
    }
}
