/* Stand-in of the host platform: a field of a list's filter panel, with the values it starts with. */
package kd.bos.filter;

import java.util.List;

public class FilterColumn {

    private final String fieldName;

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    private List<Object> defaultValues;

    public String getFieldName() {
        return fieldName;
    }

    /** The values the filter starts with (a multi-select of base data: their ids), or null. */
    public List<Object> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(List<Object> defaultValues) {
        this.defaultValues = defaultValues;
    }
}
