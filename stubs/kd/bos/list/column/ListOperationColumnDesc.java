/* Stand-in of the host platform: a list's operation column: its cell holds the operation links of the row. */
package kd.bos.list.column;

import kd.bos.entity.list.column.AbstractColumnDesc;

public class ListOperationColumnDesc extends AbstractColumnDesc {

    public ListOperationColumnDesc(String key) {
        super(key);
    }
}
