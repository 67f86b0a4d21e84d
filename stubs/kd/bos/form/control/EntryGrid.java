/*
 * Stand-in of the host platform: the grid of an entry. Its selected rows are shown on the view
 * ("selectrows"); the runner's "select ENTRY ROWS" selects them, "link ENTRY FIELD ROW" clicks
 * a cell's link and "rowclick ENTRY ROW" a row.
 */
package kd.bos.form.control;

import java.util.List;

import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickListener;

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

    /** The user selects these rows; the first takes the focus. */
    public void selectRows(List<Integer> rows) {
        view().setState(getKey(), "selectrows", rows);
        if (!rows.isEmpty()) {
            view().getFormModel().setEntryCurrentRowIndex(getKey(), rows.get(0));
        }
    }
}
