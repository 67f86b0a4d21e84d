/* Stand-in of the host platform: the values of new entry rows, by field and row, for IDataModel.batchCreateNewEntryRow. */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {

    private final List<Map<String, Object>> rows = new ArrayList<>();

    public void set(String field, Object value, int rowIndex) {
        while (rows.size() <= rowIndex) {
            rows.add(new LinkedHashMap<>());
        }
        rows.get(rowIndex).put(field, value);
    }

    /** The values of each row, in row order. */
    public List<Map<String, Object>> getRows() {
        return rows;
    }
}
