/*
 * Stand-in of the host platform: the grid of an entry. Its selected rows are shown on the view
 * ("selectrows"); the runner's "select ENTRY ROWS" selects them, "link ENTRY FIELD ROW" clicks
 * a cell's link and "rowclick ENTRY ROW" a row. Its columns are the edits of its fields.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.FieldEdit;

public class EntryGrid extends Control {

    public void addHyperClickListener(HyperLinkClickListener listener) {
        view().listeners(getKey(), HyperLinkClickListener.class).add(listener);
    }

    /** Listens to clicks on the grid's rows (the runner's "rowclick ENTRY ROW"). */
    public void addRowClickListener(RowClickEventListener listener) {
        view().listeners(getKey(), RowClickEventListener.class).add(listener);
    }

    /** The key of the entry the grid shows: the grid's own key. */
    public String getEntryKey() {
        return getKey();
    }

    @SuppressWarnings("unchecked")
    public int[] getSelectRows() {
        Object rows = view().getState(getKey(), "selectrows");
        return rows == null ? new int[0] : ((List<Integer>) rows).stream().mapToInt(Integer::intValue).toArray();
    }

    /** The edits of the entry's columns, one per field of its rows. */
    public List<FieldEdit> getFieldEdits() {
        List<FieldEdit> edits = new ArrayList<>();
        for (IDataEntityProperty field : ((DynamicCollectionProperty) view().property(getKey())).getItemType().getProperties()) {
            if (view().getControl(field.getName()) instanceof FieldEdit) {
                edits.add(view().getControl(field.getName()));
            }
        }
        return edits;
    }

    /** The user selects these rows; the first takes the focus. */
    public void selectRows(List<Integer> rows) {
        view().setState(getKey(), "selectrows", rows);
        if (!rows.isEmpty()) {
            view().getFormModel().setEntryCurrentRowIndex(getKey(), rows.get(0));
        }
    }
}
