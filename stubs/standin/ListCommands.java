/*
 * Stand-in host: the runner's commands on lists:
 *
 *   list BILLFORM [KEY=TEXT | KEY:=JSON ...]   opens the bill's list (its definition's "list")
 *                                with custom parameters; prints its filter combos, columns and rows
 *   filterf7 FIELD               opens the picker of a filter field of the current list: prints the
 *                                parameters and filters filterContainerBeforeF7Select set and the
 *                                rows offered
 *   filters FIELD=V,...|none     the user chooses values in the filter panel of the current list
 *                                (a field path; one value: equal to it, several: in them; none
 *                                clears the panel) and the list reads its rows again
 *   select ID,...|none           selects rows of the current list by primary key (none: no row)
 *   select ENTRY ROW,...|none    on a form: selects rows of an entry grid by index (the first takes
 *                                the focus)
 *   link ID [FIELD]              clicks the link of a row (in the field, billno if none given)
 *   link ENTRY FIELD ROW         on a form: clicks the link of a cell of an entry grid
 *   rowclick ENTRY ROW [FORMID]  clicks a row of an entry grid (a card of a card entry) or of a
 *                                list control of the current form, or of the form of that id
 *                                (one in a container)
 *
 * The list's toolbar items and operations are worked with click and op; they act on the selected
 * rows.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

final class ListCommands {

    private final Runner runner;

    ListCommands(Runner runner) {
        this.runner = runner;
    }

    void install(Map<String, Runner.Command> commands) {
        commands.put("list", this::list);
        commands.put("filterf7", this::filterF7);
        commands.put("select", this::select);
        commands.put("rowclick", args -> rowClick(args[0], Integer.parseInt(args[1]), args.length > 2 ? Forms.find(args[2]) : Forms.current()));
        commands.put("filters", args -> {
            Map<String, List<String>> filters = new LinkedHashMap<>();
            for (String arg : "none".equals(args[0]) ? new String[0] : args) {
                int eq = arg.indexOf('=');
                filters.put(arg.substring(0, eq), Arrays.asList(arg.substring(eq + 1).split(",")));
            }
            list().setPanelFilters(filters);
            list().refresh();
        });
        commands.put("link", args -> {
            if (args.length > 2) {
                gridLink(args[0], args[1], Integer.parseInt(args[2]));
            } else {
                list().link(Values.toLong(args[0]), args.length > 1 ? args[1] : "billno");
            }
        });
    }

    private static ListView list() {
        if (!(Forms.current() instanceof ListView)) {
            throw new IllegalStateException("the current form is not a list");
        }
        return (ListView) Forms.current();
    }

    private void list(String[] args) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(args[0]);
        parameter.setStatus(OperationStatus.VIEW);
        Forms.open(parameter, FormCommands.params(parameter, args));
    }

    private void filterF7(String[] args) {
        ListView list = list();
        BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(list, args[0]);
        list.fireList(plugin -> plugin.filterContainerBeforeF7Select(event));
        IDataEntityProperty property = list.property(args[0].split("\\.")[0]);
        if (!(property instanceof DynamicComplexProperty)) {
            throw new IllegalArgumentException(args[0] + " is not a base-data field");
        }
        String entity = ((DynamicComplexProperty) property).getComplexTypeName();
        runner.print("picker " + entity + (event.getCustomParams().isEmpty() ? "" : " " + event.getCustomParams()));
        List<QFilter> filters = event.getQfilters();
        filters.forEach(filter -> runner.print("  filter " + filter));
        for (DynamicObject row : Store.get().query(entity, filters.toArray(new QFilter[0]))) {
            runner.print("  " + Text.of(row));
        }
    }

    /** The user clicks the link of a cell of an entry grid of the current form: the row takes the focus, the grid's listeners hear it. */
    private static void gridLink(String entry, String field, int row) {
        BaseView view = Forms.current();
        view.getModel().setEntryCurrentRowIndex(entry, row);
        HyperLinkClickEvent event = new HyperLinkClickEvent(view.getControl(entry), field, row);
        new ArrayList<>(view.listeners(entry, HyperLinkClickListener.class)).forEach(listener -> listener.hyperLinkClick(event));
    }

    /** The user clicks a row of an entry grid (a card of a card entry) of the form: the row takes the focus, the grid's listeners hear it. */
    private static void rowClick(String entry, int row, BaseView view) {
        if (view.getControl(entry) instanceof BillList) {
            ((BillList) view.getControl(entry)).rowClick(row);
            return;
        }
        view.getModel().setEntryCurrentRowIndex(entry, row);
        RowClickEvent event = new RowClickEvent(view.getControl(entry), row);
        new ArrayList<>(view.listeners(entry, RowClickEventListener.class)).forEach(listener -> listener.entryRowClick(event));
    }

    private void select(String[] args) {
        if (args.length > 1) {
            List<Integer> rows = new ArrayList<>();
            for (String row : "none".equals(args[1]) ? new String[0] : args[1].split(",")) {
                rows.add(Integer.valueOf(row));
            }
            ((EntryGrid) Forms.current().getControl(args[0])).selectRows(rows);
            return;
        }
        List<Object> pks = new ArrayList<>();
        if (!"none".equals(args[0])) {
            for (String pk : args[0].split(",")) {
                pks.add(Values.toLong(pk));
            }
        }
        list().select(pks);
    }
}
