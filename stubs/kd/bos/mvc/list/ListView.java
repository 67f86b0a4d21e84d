/*
 * Stand-in of the host platform: the view of a bill list. Its definition is the "list" of the
 * bill's definition: "columns" (field paths such as bb_em_tid.name), "filters" (the fields of its
 * filter panel), "condition" (what its rows meet, standin.Filters.condition), "controls" (toolbar
 * items bound to operations), "operations" and "plugins". Shown,
 * it fires filterContainerInit, beforeCreateListColumns, beforeCreateListDataProvider,
 * beforeBindData and afterBindData, then reads its rows: setFilter (filters and order), the stored
 * rows of the bill's entity that pass (or the flat rows of the provider a plug-in gave; a query
 * list's rows are flat rows, its columns joining other entities by name), beforePackageData on
 * the page and packageData for each cell. The filter panel's values (the runner's filters) become
 * filters anew each time the rows are read, as the host builds them from the panel. The list's
 * operations act on its selected rows (standin.Operations).
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.list.plugin.IListPlugin;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.query.QFilter;
import standin.Filters;
import standin.Metadata;
import standin.Operations;
import standin.Query;
import standin.Screen;
import standin.Store;
import standin.Text;

public class ListView extends BaseView implements IListView {

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    private final List<IListColumn> columns = new ArrayList<>();

    private final List<FilterColumn> filterColumns = new ArrayList<>();

    private List<DynamicObject> rows = new ArrayList<>();

    private Object focusRowPkId;

    private ListDataProvider dataProvider;

    private final Map<String, List<String>> panelFilters = new LinkedHashMap<>();

    public ListView(ListShowParameter parameter, JSONObject definition, BaseView parent) {
        super(parameter, definition, parent);
        JSONArray keys = definition.getJSONArray("columns");
        for (int i = 0; keys != null && i < keys.size(); i++) {
            columns.add(new ListColumn(keys.getString(i)));
        }
        JSONArray filters = definition.getJSONArray("filters");
        for (int i = 0; filters != null && i < filters.size(); i++) {
            filterColumns.add(new CommonFilterColumn(filters.getString(i)));
        }
    }

    /** Runs a list event on every list plug-in. */
    public void fireList(Consumer<IListPlugin> event) {
        fire(plugin -> {
            if (plugin instanceof IListPlugin) {
                event.accept((IListPlugin) plugin);
            }
        });
    }

    /** Shows the list: its filter panel (printing the items a combo offers), columns, binding, then its rows. */
    public void show() {
        FilterContainerInitArgs init = new FilterContainerInitArgs(this, filterColumns);
        fireList(plugin -> plugin.filterContainerInit(init));
        for (FilterColumn column : filterColumns) {
            if (column instanceof CommonFilterColumn && !((CommonFilterColumn) column).getComboItems().isEmpty()) {
                StringJoiner items = new StringJoiner(", ");
                for (ComboItem item : ((CommonFilterColumn) column).getComboItems()) {
                    items.add(item.getValue() + " " + (item.getCaption() == null ? "" : item.getCaption().getLocaleValue()));
                }
                Screen.show("filter " + column.getFieldName() + ": " + items);
            }
            // the values a plug-in preset: the panel filters the base-data field (a ".name" column filters its reference) by them
            if (column.getDefaultValues() != null) {
                String field = column.getFieldName().endsWith(".name") ? column.getFieldName().substring(0, column.getFieldName().length() - 5)
                    : column.getFieldName();
                List<String> values = new ArrayList<>();
                column.getDefaultValues().forEach(value -> values.add(String.valueOf(value)));
                panelFilters.put(field, values);
                Screen.show("filter " + column.getFieldName() + " preset: " + values);
            }
            // the items of a combo field (its definition's "items") that the filter offers to compare with
            JSONObject comboItems = comboItems(column.getFieldName());
            if (comboItems != null) {
                List<ValueMapItem> offered = new ArrayList<>();
                comboItems.forEach((value, caption) -> offered.add(new ValueMapItem(value, new LocaleString(String.valueOf(caption)))));
                ListColumnCompareTypesSetEvent compare = new ListColumnCompareTypesSetEvent(this, column.getFieldName(), offered);
                fireList(plugin -> plugin.listColumnCompareTypesSet(compare));
                StringJoiner items = new StringJoiner(", ");
                offered.forEach(item -> items.add(item.getValue() + " " + item.getName().getLocaleValue()));
                Screen.show("compare " + column.getFieldName() + ": " + items);
            }
        }
        BeforeCreateListColumnsArgs args = new BeforeCreateListColumnsArgs(this, columns);
        fireList(plugin -> plugin.beforeCreateListColumns(args));
        EnableCustomSumEvent sum = new EnableCustomSumEvent(this);
        fireList(plugin -> plugin.setEnableCustomSum(sum));
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(this);
        fireList(plugin -> plugin.beforeCreateListDataProvider(providerArgs));
        dataProvider = providerArgs.getListDataProvider();
        if (dataProvider == null && "query".equals(Metadata.definition(getBillFormId()).getString("kind"))) {
            dataProvider = new ListDataProvider();
        }
        bindData(null);
        refresh();
    }

    /**
     * Reads and prints the rows again: setFilter (after the filters the list was opened with and
     * its condition), the stored rows passing its filters in its order, each cell through
     * packageData.
     */
    public void refresh() {
        SetFilterEvent event = new SetFilterEvent(this);
        event.getQFilters().addAll(((ListShowParameter) getFormShowParameter()).getListFilterParameter().getQFilters());
        event.getQFilters().addAll(Filters.condition(getDefinition().getJSONArray("condition")));
        panelFilters.forEach((field, values) -> event.getQFilters().add(values.size() == 1 ? new QFilter(field, "=", values.get(0))
            : new QFilter(field, "in", new ArrayList<>(values))));
        event.keepGiven();
        fireList(plugin -> plugin.setFilter(event));
        if (dataProvider == null) {
            rows = Store.get().query(getEntityId(), event.getQFilters().toArray(new QFilter[0]));
            Query.sort(rows, event.getOrderBy());
        } else {
            List<String> keys = new ArrayList<>();
            columns.forEach(column -> keys.add(column.getListFieldKey()));
            dataProvider.setQuery(getModel().getDataEntityType(), keys, event.getQFilters().toArray(new QFilter[0]), event.getOrderBy());
            rows = dataProvider.getData(0, Integer.MAX_VALUE);
        }
        Screen.show("list " + getBillFormId() + ": " + rows.size() + " rows" + (event.getOrderBy() == null ? "" : ", by " + event.getOrderBy()));
        event.getQFilters().stream().filter(Objects::nonNull).forEach(filter -> Screen.show("  filter " + filter));
        StringJoiner head = new StringJoiner(" | ", "  id | ", "");
        columns.forEach(column -> head.add(column.getListFieldKey() + (column.isFixed() ? " (fixed)" : "")));
        Screen.show(head.toString());
        DynamicObjectCollection page = rows instanceof DynamicObjectCollection ? (DynamicObjectCollection) rows
            : new DynamicObjectCollection(getModel().getDataEntityType(), null, rows);
        fireList(plugin -> plugin.beforePackageData(new BeforePackageDataEvent(this, page)));
        for (DynamicObject row : rows) {
            StringJoiner cells = new StringJoiner(" | ", "  " + row.getPkValue() + " | ", "");
            for (IListColumn column : columns) {
                // a provider's flat rows hold only the columns it read; a column of no field shows what packageData gives
                String key = column.getListFieldKey();
                Object value = (dataProvider != null || key.indexOf('.') < 0) && !row.containsProperty(key) ? null : row.get(key);
                PackageDataEvent cell = new PackageDataEvent(column, row, value);
                fireList(plugin -> plugin.packageData(cell));
                cells.add(Text.value(cell.getFormatValue()));
            }
            Screen.show(cells.toString());
        }
    }

    /** The "items" of the combo field at that path (of the list's entity, or of an entity it joins by name), or null. */
    private JSONObject comboItems(String path) {
        String[] parts = path.split("\\.");
        String entity = parts.length > 1 && Metadata.exists(parts[0]) ? parts[0] : getEntityId();
        return Metadata.field(entity, parts[parts.length - 1]).getJSONObject("items");
    }

    /** Runs an operation on the selected rows; one that works on the bills (not refresh, close, donothing or new) reads the rows again. */
    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        OperationResult result = super.invokeOperation(operateKey, option);
        String type = Operations.type(getDefinition(), operateKey);
        if (result != null && !isClosed() && !Arrays.asList("refresh", "close", "donothing", "new").contains(type)) {
            refresh();
        }
        return result;
    }

    /** Shows the list again: its rows read anew. */
    @Override
    public void updateView() {
        refresh();
    }

    @Override
    public void clearSelection() {
        selectedRows.clear();
        Screen.show("selection cleared");
    }

    /** The user selects these rows (by primary key), in this order; none clears the selection. */
    public void select(List<Object> pks) {
        selectedRows.clear();
        pks.forEach(pk -> selectedRows.add(new ListSelectedRow(pk)));
    }

    /**
     * The user clicks the link of a row's cell: the row takes the focus (and is selected where none is), billListHyperLinkClick may
     * cancel, else the bill opens (beforeShowBill may change how) as a child of the list.
     */
    public void link(Object pk, String fieldName) {
        focusRowPkId = pk;
        // the row clicked is the one selected where the user selected none
        if (selectedRows.isEmpty()) {
            selectedRows.add(new ListSelectedRow(pk));
        }
        int index = 0;
        while (index < rows.size() && !pk.equals(rows.get(index).getPkValue())) {
            index++;
        }
        BillList grid = new BillList();
        grid.bind("billlistap", this);
        HyperLinkClickArgs args = new HyperLinkClickArgs(this, new HyperLinkClickEvent(grid, fieldName, index < rows.size() ? index : -1));
        fireList(plugin -> plugin.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            showBill(pk, OperationStatus.VIEW);
        }
    }

    /** Opens the list's bill (a new one without a primary key) as a child of the list; beforeShowBill may change how. */
    public void showBill(Object pk, OperationStatus status) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(getBillFormId());
        parameter.setPkId(pk);
        parameter.setStatus(status);
        BeforeShowBillFormEvent before = new BeforeShowBillFormEvent(this, parameter);
        fireList(plugin -> plugin.beforeShowBill(before));
        if (!before.isCancel()) {
            showForm(parameter);
        }
    }

    /** The values the user chose in the filter panel (one: equal to it, several: in them); none clears them. */
    public void setPanelFilters(Map<String, List<String>> filters) {
        panelFilters.clear();
        panelFilters.putAll(filters);
    }

    /** The user taps the row of that index (a card of a mobile list): it takes the focus and is the one selected. */
    public void clickRow(int index) {
        focusRowPkId = rows.get(index).getPkValue();
        select(Collections.singletonList(focusRowPkId));
    }

    @Override
    public IListModel getListModel() {
        return new IListModel() {
            @Override
            public int getDataCount() {
                return rows.size();
            }

            @Override
            public MainEntityType getDataEntityType() {
                return getModel().getDataEntityType();
            }
        };
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    @Override
    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }

    /** The rows the list shows. */
    public List<DynamicObject> getRows() {
        return rows;
    }

    public List<FilterColumn> getFilterColumns() {
        return filterColumns;
    }
}
