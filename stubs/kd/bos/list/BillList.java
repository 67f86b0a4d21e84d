/*
 * Stand-in of the host platform: the grid of a bill list (control billlistap of a list), the source
 * of a row's link click: its row in focus and its selected rows are the list's. A list control on a
 * form (declared {"type": "billlist", "entity": ...}) shows that entity's stored rows itself: those
 * passing its filter and the filters its set-filter listeners add, in its order; the runner's
 * "rowclick LIST ROW" clicks a row, "click KEY ROW" a card's container on a row.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import standin.Forms;
import standin.Query;
import standin.Store;

public class BillList extends Control {

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    private Object focusRowPkId;

    private QFilter filter;

    private String orderBy;

    private boolean inList() {
        return getView() instanceof IListView;
    }

    public Object getFocusRowPkId() {
        return inList() ? ((IListView) getView()).getFocusRowPkId() : focusRowPkId;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return inList() ? ((IListView) getView()).getSelectedRows() : selectedRows;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void addSetFilterListener(SetFilterListener listener) {
        view().listeners(getKey(), SetFilterListener.class).add(listener);
    }

    public void addListRowClickListener(ListRowClickListener listener) {
        view().listeners(getKey(), ListRowClickListener.class).add(listener);
    }

    public IListModel getListModel() {
        return () -> rows().size();
    }

    /** The rows the list control shows. */
    public List<DynamicObject> rows() {
        SetFilterEvent event = new SetFilterEvent(this);
        if (filter != null) {
            event.getQFilters().add(filter);
        }
        new ArrayList<>(view().listeners(getKey(), SetFilterListener.class)).forEach(listener -> listener.setFilter(event));
        String entity = Forms.controlSpec(view().getDefinition(), getKey()).getString("entity");
        List<DynamicObject> rows = Store.get().query(entity, event.getQFilters().toArray(new QFilter[0]));
        Query.sort(rows, event.getOrderBy() != null ? event.getOrderBy() : orderBy);
        return rows;
    }

    /** The user clicks the row of that index: it takes the focus and is the one selected; the row-click listeners hear it. */
    public void rowClick(int index) {
        if (inList()) {
            ((ListView) view()).clickRow(index);
            return;
        }
        ListSelectedRow row = new ListSelectedRow(rows().get(index).getPkValue());
        focusRowPkId = row.getPrimaryKeyValue();
        selectedRows.clear();
        selectedRows.add(row);
        ListRowClickEvent event = new ListRowClickEvent(this, row);
        new ArrayList<>(view().listeners(getKey(), ListRowClickListener.class)).forEach(listener -> listener.listRowClick(event));
    }
}
