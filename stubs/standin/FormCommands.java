/*
 * Stand-in host: the runner's commands on forms, acting on the current form (the last one opened
 * as a page or modal dialog and not yet closed):
 *
 *   open FORMID [status=ADDNEW|EDIT|VIEW] [pk=ID] [parent=FORMID] [callback=ACTIONID] [app=APPID]
 *        [KEY=TEXT | KEY:=JSON | KEY#=N ...]   opens a form (KEY#=N: an int); parent= makes it a
 *                                modal child of the open form (or list) of that id, or of a
 *                                bare page of that id; app= opens it in that app (wftask: as an
 *                                approval task)
 *   set FIELD VALUE [ROW]        a user sets a field ("null" clears it; a base-data field takes
 *                                an id, a multi-select one ids joined by commas); a date
 *                                later than the field's maximum is refused
 *   click KEY [ROW] [FORMID]     clicks a control of the current form (or of the form of that id,
 *                                such as one in a container; or a container on a card of the row
 *                                of that index of a list, tapping the row first): its listeners' beforeClick (which
 *                                may cancel), their click (a container, a vector); for a toolbar item
 *                                beforeItemClick (which may cancel) and itemClick of the item's and
 *                                its toolbar's ("parent") listeners; then the operation it is
 *                                bound to, if any
 *   op KEY [VAR=VALUE ...]       runs an operation with option variables
 *   f7 FIELD [ROW]               opens a base-data picker: prints its filters (the plug-ins' and
 *                                the list filter parameter's) and the rows offered, or that a
 *                                plug-in cancelled it
 *   answer RESULT [CALLBACKID]   answers a confirm box: Yes, No, Cancel or OK (which is Yes)
 *   tips KEY [FORMID]            hovers a control that shows a tip form (on the form of that id,
 *                                such as one shown in a container)
 *   upload KEY NAME [FORMID]     the user uploads a file of that name to an attachment panel (of
 *                                the form of that id, such as one in a container): the panel's
 *                                upload listeners, then the panel shows it; not on a form viewed
 *   unattach KEY NAME [FORMID]   the user removes the attachment of that name from the panel
 *   custom KEY [FORMID]          a control built by code sends its custom event (a photo's delete
 *                                mark clicked): the plug-ins' customEvent with that key
 *   close [JSON]                 closes the current form, returning the data to its parent
 *   show [FORMID]                prints a form (how it is shown: floating, modal or in which
 *                                container): fields, control states, the rows of its list
 *                                controls, waiting confirm boxes
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

final class FormCommands {

    private final Runner runner;

    FormCommands(Runner runner) {
        this.runner = runner;
    }

    void install(Map<String, Runner.Command> commands) {
        commands.put("open", this::open);
        commands.put("set", this::set);
        commands.put("click", this::click);
        commands.put("op", this::op);
        commands.put("f7", this::f7);
        commands.put("answer", this::answer);
        commands.put("tips", this::tips);
        commands.put("upload", args -> attachment(args, true));
        commands.put("unattach", args -> attachment(args, false));
        commands.put("custom", args -> {
            BaseView view = args.length > 1 ? Forms.find(args[1]) : Forms.current();
            CustomEventArgs event = new CustomEventArgs(view, args[0]);
            view.fire(plugin -> plugin.customEvent(event));
        });
        commands.put("close", args -> close(String.join(" ", args)));
        commands.put("show", args -> show(args.length > 0 ? Forms.find(args[0]) : Forms.current()));
    }

    private void open(String[] args) {
        // a mobile form ("mobile": true) is opened with the mobile show parameters
        JSONObject definition = Metadata.definition(args[0]);
        FormShowParameter parameter = !definition.getBooleanValue("mobile") ? new BillShowParameter()
            : "form".equals(definition.getString("kind")) ? new MobileFormShowParameter() : new MobileBillShowParameter();
        parameter.setFormId(args[0]);
        Forms.open(parameter, params(parameter, args));
    }

    /**
     * Sets a show parameter from the words after the form id: status=, pk=, parent=FORMID (a modal
     * child of that open form or list, else of a bare page of that id), callback=ACTIONID (the
     * parent's plug-ins get closedCallBack under that id), KEY=TEXT, KEY#=N (an int, such as a count) and KEY:=JSON (numbers as
     * longs). Returns the parent, or null.
     */
    static BaseView params(FormShowParameter parameter, String[] args) {
        BaseView parent = null;
        for (String arg : Arrays.copyOfRange(args, 1, args.length)) {
            int typed = arg.indexOf(":=");
            int eq = arg.indexOf('=');
            String value = arg.substring(eq + 1);
            int whole = arg.indexOf("#=");
            if (whole > 0) {
                parameter.setCustomParam(arg.substring(0, whole), Integer.valueOf(value));
            } else if (typed > 0) {
                parameter.setCustomParam(arg.substring(0, typed), Values.longs(JSON.parse(arg.substring(typed + 2), Feature.OrderedField)));
            } else if (arg.startsWith("status=")) {
                parameter.setStatus(OperationStatus.valueOf(value));
            } else if (arg.startsWith("pk=")) {
                ((BillShowParameter) parameter).setPkId(Long.valueOf(value));
            } else if (arg.startsWith("parent=")) {
                parent = Forms.page(value);
                parameter.getOpenStyle().setShowType(ShowType.Modal);
            } else if (arg.startsWith("app=")) {
                parameter.setAppId(value);
            } else if (arg.startsWith("callback=")) {
                parameter.setCloseCallBack(new CloseCallBack((String) null, value));
            } else {
                parameter.setCustomParam(arg.substring(0, eq), value);
            }
        }
        return parent;
    }

    /** The row of an entry field's entry that the user works in takes the focus. */
    private static void focus(BaseView view, String field, int row) {
        for (IDataEntityProperty entry : view.getModel().getDataEntityType().getProperties()) {
            if (row >= 0 && entry instanceof EntryProp && ((DynamicCollectionProperty) entry).getItemType().getProperty(field) != null) {
                view.getModel().setEntryCurrentRowIndex(entry.getName(), row);
            }
        }
    }

    private void set(String[] args) {
        BaseView view = Forms.current();
        String value = args.length > 1 ? args[1] : "null";
        int row = args.length > 2 ? Integer.parseInt(args[2]) : -1;
        focus(view, args[0], row);
        IDataEntityProperty property = view.property(args[0]);
        Object given = "null".equals(value) ? null : property instanceof MulBasedataProp ? value.split(",") : value;
        Object maxDate = view.getState(args[0], "maxdate");
        if (given != null && maxDate != null && Values.toDate(given).after(Values.toDate(maxDate))) {
            throw new IllegalArgumentException(String.format("日期不能晚于%s。", maxDate));
        }
        view.getModel().setValue(args[0], given, row);
    }

    private void click(String[] args) {
        boolean onRow = args.length > 1 && args[1].matches("\\d+");
        int formArg = onRow ? 2 : 1;
        BaseView view = args.length > formArg ? Forms.find(args[formArg]) : Forms.current();
        Control control = view.getControl(args[0]);
        if (control == null) {
            throw new IllegalArgumentException("no control " + args[0]);
        }
        if (onRow) {
            // a container on a card of a list: the row is tapped first
            String list = view instanceof ListView ? "billlistap" : Forms.controlSpec(view.getDefinition(), args[0]).getString("parent");
            ((BillList) view.getControl(list)).rowClick(Integer.parseInt(args[1]));
        }
        List<ClickListener> listeners = new ArrayList<>(view.listeners(args[0], ClickListener.class));
        BeforeClickEvent before = new BeforeClickEvent(control);
        listeners.forEach(listener -> listener.beforeClick(before));
        if (before.isCancel()) {
            return;
        }
        EventObject event = new EventObject(control);
        listeners.forEach(listener -> listener.click(event));
        // a toolbar item: the listeners of the item and of its toolbar, before the click (which may cancel it) and on it
        Set<ItemClickListener> items = new LinkedHashSet<>(view.listeners(args[0], ItemClickListener.class));
        String toolbar = Forms.controlSpec(view.getDefinition(), args[0]).getString("parent");
        if (toolbar != null) {
            items.addAll(view.listeners(toolbar, ItemClickListener.class));
        }
        BeforeItemClickEvent beforeItem = new BeforeItemClickEvent(control, args[0]);
        items.forEach(listener -> listener.beforeItemClick(beforeItem));
        if (beforeItem.isCancel()) {
            Screen.show("click " + args[0] + ": cancelled");
            return;
        }
        items.forEach(listener -> listener.itemClick(new ItemClickEvent(control, args[0])));
        String operation = Forms.controlSpec(view.getDefinition(), args[0]).getString("operation");
        if (operation != null && !view.isClosed()) {
            view.invokeOperation(operation);
        }
    }

    private void op(String[] args) {
        OperateOption option = OperateOption.create();
        for (String arg : Arrays.copyOfRange(args, 1, args.length)) {
            int eq = arg.indexOf('=');
            option.setVariableValue(arg.substring(0, eq), arg.substring(eq + 1));
        }
        Forms.current().invokeOperation(args[0], option);
    }

    private void f7(String[] args) {
        BaseView view = Forms.current();
        IDataEntityProperty property = view.property(args[0]);
        // a multi-select field picks rows of the entity its items refer to
        IDataEntityProperty picked = property instanceof MulBasedataProp ? ((MulBasedataProp) property).getItemType().getProperty("fbasedataid") : property;
        if (!(picked instanceof DynamicComplexProperty)) {
            throw new IllegalArgumentException(args[0] + " is not a base-data field");
        }
        String entity = ((DynamicComplexProperty) picked).getComplexTypeName();
        focus(view, args[0], args.length > 1 ? Integer.parseInt(args[1]) : -1);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(entity);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(view.getControl(args[0]), property,
            args.length > 1 ? Integer.parseInt(args[1]) : -1, parameter);
        for (BeforeF7SelectListener listener : new ArrayList<>(view.listeners(args[0], BeforeF7SelectListener.class))) {
            listener.beforeF7Select(event);
        }
        FormShowParameter shown = event.getFormShowParameter();
        if (event.isCancel()) {
            runner.print("picker " + entity + " cancelled");
            return;
        }
        List<QFilter> filters = new ArrayList<>(event.getCustomQFilters());
        if (shown instanceof ListShowParameter) {
            filters.addAll(((ListShowParameter) shown).getListFilterParameter().getQFilters());
        }
        // a filter handed over as a custom parameter, serialized, narrows the picker too
        Object handed = shown.getCustomParams().remove("bizQFilterKey");
        if (handed != null) {
            QFilter filter = QFilter.fromSerializedString(handed.toString());
            // a field the picked entity lacks is one of the host's picker query: its rows' own id where it names what they are
            // (an admin org's "adminorg"), else left to that query
            if (filter.getProperty().indexOf('.') >= 0 || Metadata.entityType(entity).getProperty(filter.getProperty()) != null) {
                filters.add(filter);
            } else if (entity.contains(filter.getProperty())) {
                filters.add(new QFilter("id", filter.getCP(), filter.getValue()));
            }
        }
        StringBuilder text = new StringBuilder("picker " + entity);
        if (shown.getCaption() != null) {
            text.append(" \"").append(shown.getCaption()).append('"');
        }
        if (!shown.getCustomParams().isEmpty()) {
            text.append(' ').append(shown.getCustomParams());
        }
        if (shown instanceof ListShowParameter && ((ListShowParameter) shown).getUseOrgIds() != null) {
            text.append(" orgs ").append(((ListShowParameter) shown).getUseOrgIds());
        }
        runner.print(text.toString());
        filters.forEach(filter -> runner.print("  filter " + filter));
        for (DynamicObject row : Store.get().query(entity, filters.toArray(new QFilter[0]))) {
            runner.print("  " + Text.of(row));
        }
    }

    private void answer(String[] args) {
        BaseView view = Forms.current();
        List<ConfirmCallBackListener> waiting = view.getConfirms();
        ConfirmCallBackListener listener = null;
        for (ConfirmCallBackListener candidate : waiting) {
            if (args.length == 1 || candidate.getCallBackId().equals(args[1])) {
                listener = candidate;
            }
        }
        if (listener == null) {
            throw new IllegalStateException("no confirm box is waiting");
        }
        waiting.remove(listener);
        MessageBoxResult result = "OK".equalsIgnoreCase(args[0]) ? MessageBoxResult.Yes : MessageBoxResult.valueOf(args[0]);
        if (BaseView.CLOSE_CONFIRM.equals(listener.getCallBackId())) {
            if (result == MessageBoxResult.Yes) {
                view.closeUnsaved();
            }
            return;
        }
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(view, listener.getCallBackId(), result);
        if (listener.getPlugin() != null) {
            listener.getPlugin().confirmCallBack(event);
        } else {
            view.fire(plugin -> plugin.confirmCallBack(event));
        }
    }

    /**
     * The user uploads a file to an attachment panel (or removes the one of that name): the
     * panel's upload listeners hear it, then the panel shows it (or no longer shows it). A form
     * shown for viewing takes no uploads.
     */
    private void attachment(String[] args, boolean upload) {
        BaseView view = args.length > 2 ? Forms.find(args[2]) : Forms.current();
        if (view.getFormShowParameter().getStatus() == OperationStatus.VIEW) {
            throw new IllegalStateException("the attachment panel " + args[0] + " is read-only");
        }
        AttachmentPanel panel = view.getControl(args[0]);
        List<Map<String, Object>> shown = panel.getAttachmentData();
        Map<String, Object> file = null;
        for (Map<String, Object> item : shown) {
            if (args[1].equals(item.get("name"))) {
                file = item;
            }
        }
        if (upload) {
            file = new LinkedHashMap<>();
            file.put("uid", "rc-upload-" + Store.get().nextId());
            file.put("name", args[1]);
            file.put("url", "tempfile/" + args[1]);
            shown.add(file);
        } else if (file == null) {
            throw new IllegalArgumentException("no attachment " + args[1] + " on " + args[0]);
        } else {
            shown.remove(file);
        }
        UploadEvent event = new UploadEvent(panel, new Object[] {file});
        for (UploadListener listener : new ArrayList<>(view.listeners(args[0], UploadListener.class))) {
            if (upload) {
                listener.upload(event);
            } else {
                listener.remove(event);
            }
        }
        panel.bindData(shown);
    }

    private void tips(String[] args) {
        BaseView view = args.length > 1 ? Forms.find(args[1]) : Forms.current();
        Control control = view.getControl(args[0]);
        String tipForm = Forms.controlSpec(view.getDefinition(), args[0]).getString("tipform");
        FormShowParameter parameter = null;
        if (tipForm != null) {
            parameter = new FormShowParameter();
            parameter.setFormId(tipForm);
        }
        BeforeShowTipsEvent before = new BeforeShowTipsEvent(control, parameter);
        List<TipsListener> listeners = new ArrayList<>(view.listeners(args[0], TipsListener.class));
        listeners.forEach(listener -> listener.beforeShowTips(before));
        FormShowParameter shown = before.getFormshowParameter();
        if (shown != null && shown.getFormId() == null) {
            shown.setFormId(tipForm);
        }
        if (shown != null && shown.getFormId() != null) {
            shown.getOpenStyle().setShowType(ShowType.Floating);
            view.showForm(shown);
        }
        listeners.forEach(listener -> listener.afterShowTips(new AfterShowTipsEvent(control)));
    }

    private void close(String json) {
        BaseView view = Forms.current();
        if (!json.isEmpty()) {
            view.returnDataToParent(JSON.parse(json, Feature.OrderedField));
        }
        view.close();
    }

    private void show(BaseView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        ShowType showType = parameter.getOpenStyle().getShowType();
        String shown = showType == ShowType.Floating ? ", floating" : showType == ShowType.Modal ? ", modal"
            : showType == ShowType.InContainer ? ", in " + parameter.getOpenStyle().getTargetKey() : "";
        runner.print("form " + parameter.getFormId() + " (" + parameter.getStatus() + shown + (view.isClosed() ? ", closed" : "")
            + (view.getModel().getDataChanged() ? ", changed" : "") + ")" + (parameter.getCaption() == null ? "" : " \"" + parameter.getCaption() + "\"")
            + (view.getTitle() == null ? "" : " title \"" + view.getTitle() + "\""));
        DynamicObject data = view.getModel().getDataEntity();
        for (IDataEntityProperty property : data.getDynamicObjectType().getProperties()) {
            if (property instanceof EntryProp) {
                DynamicObjectCollection rows = data.getDynamicObjectCollection(property.getName());
                for (int i = 0; i < rows.size(); i++) {
                    for (IDataEntityProperty field : ((DynamicCollectionProperty) property).getItemType().getProperties()) {
                        field(property.getName() + "[" + i + "]." + field.getName(), rows.get(i).get(field));
                    }
                }
            } else {
                field(property.getName(), data.get(property));
            }
        }
        view.getStates().forEach((key, values) -> runner.print("  [" + key + "] " + Text.states(values)));
        JSONObject controls = view.getDefinition().getJSONObject("controls");
        for (String key : controls == null ? new ArrayList<String>() : controls.keySet()) {
            JSONObject spec = Forms.controlSpec(view.getDefinition(), key);
            if ("billlist".equals(spec.getString("type"))) {
                List<String> lines = ((BillList) view.getControl(key)).lines();
                runner.print("  [" + key + "] " + lines.get(0));
                lines.subList(1, lines.size()).forEach(line -> runner.print("  " + line));
            }
        }
        view.getConfirms().forEach(listener -> runner.print("  waiting confirm [" + listener.getCallBackId() + "]"));
    }

    private void field(String name, Object value) {
        String text = Text.value(value);
        if (!text.isEmpty()) {
            runner.print("  " + name + " = " + text);
        }
    }
}
