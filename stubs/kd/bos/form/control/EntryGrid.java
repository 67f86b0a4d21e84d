/*
 * Stand-in of the host platform: the grid of an entry. Its selected rows are shown on the view
 * ("selectrows"); the runner's "select ENTRY ROWS" selects them and "link ENTRY FIELD ROW" clicks
 * a cell's link.
 */
package kd.bos.form.control;

import java.util.List;

import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {

    public void addHyperClickListener(HyperLinkClickListener listener) {
        view().listeners(getKey(), HyperLinkClickListener.class).add(listener);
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
