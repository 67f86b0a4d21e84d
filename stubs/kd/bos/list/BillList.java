/*
 * Stand-in of the host platform: the grid of a bill list (control billlistap of a list), the source
 * of a row's link click: its row in focus and its selected rows are the list's. A list control on a
 * form (declared {"type": "billlist", "entity": ...}) shows that entity's stored rows itself: those
 * passing its filter and the filters its set-filter listeners add, in its order; the runner's
 * "rowclick LIST ROW" clicks a row, "click KEY ROW" a card's container on a row. Its "columns"
 * are shown through its listeners: the rows of the provider a listener gives (else the stored
 * rows), the page before it is packaged, each cell; its "opcolumns" (column key to operation
 * keys) show the operations a listener leaves visible on each row.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.BeforePackageDataListener;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataListener;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.CreateListDataProviderListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.form.events.SetFilterListener;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import standin.Forms;
import standin.Metadata;
import standin.Query;
import standin.Screen;
import standin.Store;
import standin.Text;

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

    public void addCreateListDataProviderListener(CreateListDataProviderListener listener) {
        view().listeners(getKey(), CreateListDataProviderListener.class).add(listener);
    }

    public void addBeforePackageDataListener(BeforePackageDataListener listener) {
        view().listeners(getKey(), BeforePackageDataListener.class).add(listener);
    }

    public void addPackageDataListener(PackageDataListener listener) {
        view().listeners(getKey(), PackageDataListener.class).add(listener);
    }

    /** Reads and shows the rows again (a list's own grid: the list). */
    public void refresh() {
        if (inList()) {
            ((ListView) view()).refresh();
            return;
        }
        Screen.show("list " + getKey() + ":");
        lines().forEach(line -> Screen.show("  " + line));
    }

    /** What the list control shows: the number of rows, then each row's id and packaged cells. */
    @SuppressWarnings("unchecked")
    public List<String> lines() {
        JSONObject spec = Forms.controlSpec(view().getDefinition(), getKey());
        List<String> columns = spec.getJSONArray("columns").toJavaList(String.class);
        JSONObject opColumns = spec.getJSONObject("opcolumns") == null ? new JSONObject() : spec.getJSONObject("opcolumns");
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(this);
        new ArrayList<>(view().listeners(getKey(), CreateListDataProviderListener.class)).forEach(listener -> listener.beforeCreateListDataProvider(providerArgs));
        ListDataProvider provider = providerArgs.getListDataProvider();
        List<DynamicObject> rows;
        if (provider == null) {
            rows = rows();
        } else {
            provider.setQuery(Metadata.entityType(spec.getString("entity")), columns, filters().getQFilters().toArray(new QFilter[0]), orderBy);
            rows = provider.getData(0, Integer.MAX_VALUE);
        }
        DynamicObjectCollection page = rows instanceof DynamicObjectCollection ? (DynamicObjectCollection) rows
            : new DynamicObjectCollection(Metadata.entityType(spec.getString("entity")), null, rows);
        BeforePackageDataEvent before = new BeforePackageDataEvent(this, page);
        new ArrayList<>(view().listeners(getKey(), BeforePackageDataListener.class)).forEach(listener -> listener.beforePackageData(before));
        List<String> lines = new ArrayList<>();
        lines.add(rows.size() + " rows");
        for (DynamicObject row : rows) {
            StringJoiner cells = new StringJoiner(" | ", "  " + row.getPkValue() + " | ", "");
            for (String column : columns) {
                Object value = column.indexOf('.') < 0 && !row.containsProperty(column) ? null : row.get(column);
                cells.add(Text.value(packaged(new ListColumn(column), row, value)));
            }
            for (String column : opColumns.keySet()) {
                List<OperationColItem> items = new ArrayList<>();
                opColumns.getJSONArray(column).forEach(key -> items.add(new OperationColItem((String) key)));
                StringJoiner visible = new StringJoiner(" ", "[", "]");
                ((List<OperationColItem>) packaged(new ListOperationColumnDesc(column), row, items)).stream()
                    .filter(OperationColItem::isVisible).forEach(item -> visible.add(item.getOperationKey()));
                cells.add(visible.toString());
            }
            lines.add(cells.toString());
        }
        return lines;
    }

    private Object packaged(Object column, DynamicObject row, Object value) {
        PackageDataEvent event = new PackageDataEvent(column, row, value);
        new ArrayList<>(view().listeners(getKey(), PackageDataListener.class)).forEach(listener -> listener.packageData(event));
        return event.getFormatValue();
    }

    public IListModel getListModel() {
        return new IListModel() {
            @Override
            public int getDataCount() {
                return rows().size();
            }

            @Override
            public MainEntityType getDataEntityType() {
                return Metadata.entityType(Forms.controlSpec(view().getDefinition(), getKey()).getString("entity"));
            }
        };
    }

    /** Its filter and the filters its set-filter listeners add (they may set the order). */
    private SetFilterEvent filters() {
        SetFilterEvent event = new SetFilterEvent(this);
        if (filter != null) {
            event.getQFilters().add(filter);
        }
        new ArrayList<>(view().listeners(getKey(), SetFilterListener.class)).forEach(listener -> listener.setFilter(event));
        return event;
    }

    /** The rows the list control shows. */
    public List<DynamicObject> rows() {
        SetFilterEvent event = filters();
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
