/* Stand-in of the host platform: the grid of a bill list, the source of a row's link click: its row in focus. */
package kd.bos.list;

import kd.bos.form.control.Control;

public class BillList extends Control {

    public Object getFocusRowPkId() {
        return ((IListView) getView()).getFocusRowPkId();
    }
}
