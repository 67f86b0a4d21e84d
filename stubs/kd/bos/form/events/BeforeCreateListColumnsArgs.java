/* Stand-in of the host platform: a list's columns are about to be built; plug-ins change them. */
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.list.IListColumn;

public class BeforeCreateListColumnsArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final List<IListColumn> listColumns;

    public BeforeCreateListColumnsArgs(Object source, List<IListColumn> listColumns) {
        super(source);
        this.listColumns = listColumns;
    }

    public List<IListColumn> getListColumns() {
        return listColumns;
    }

    /** The column of that field key, or null where the list has none. */
    public IListColumn getListColumn(String key) {
        return listColumns.stream().filter(column -> column.getListFieldKey().equals(key)).findFirst().orElse(null);
    }
}
