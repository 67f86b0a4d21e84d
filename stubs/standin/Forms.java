/*
 * Stand-in host: opens forms. A form's definition (metadata/<formid>.json) names its kind, the
 * entity whose data it shows ("entity", else its own fields), its controls by key and type, its
 * operations and its plug-ins by class name. Opening hands the custom parameters over through
 * JSON, creates the plug-ins and calls them in the host's order: preOpenForm (before the view
 * exists), then, with the view and the model made, initialize, registerListener, the data
 * (afterLoadData for a stored bill opened by its primary key, else afterCreateNewData),
 * beforeBindData and afterBindData; then the forms it embeds ("embeds": container to form id) open
 * in their containers as its children, after the plug-ins' beforeShowEmbedForm. Every form has a
 * parent page: a form opened by no other opens under the host's main page, a bare page.
 */
package standin;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Html;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.QRCode;
import kd.bos.form.control.Timeline;
import kd.bos.form.control.Vector;
import kd.bos.form.control.embedform.BeforeShowEmbedFormEvent;
import kd.bos.form.control.embedform.EmbedFormListener;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.workflow.component.ApprovalRecord;

public final class Forms {

    private static final List<BaseView> OPENED = new ArrayList<>();

    /** The bare pages (the main page, an approval page) by form id. */
    private static final Map<String, BaseView> PAGES = new HashMap<>();

    /** The form id of the host's main page, the parent of a form no other form opened. */
    public static final String MAIN_PAGE = "mainpage";

    private Forms() {
    }

    public static BaseView open(FormShowParameter parameter, BaseView parent) {
        throughJson(parameter);
        boolean list = parameter instanceof ListShowParameter;
        if (list && parameter.getFormId() == null) {
            // a list opened by its bill's form id alone is the host's bill list (on mobile, its mobile list)
            parameter.setFormId(parameter instanceof MobileListShowParameter ? "bos_moblist" : "bos_list");
        }
        JSONObject definition = list ? listDefinition(((ListShowParameter) parameter).getBillFormId(), parameter.getFormId())
            : Metadata.definition(parameter.getFormId());
        List<IFormPlugin> plugins = new ArrayList<>();
        JSONArray classes = definition.getJSONArray("plugins");
        for (int i = 0; classes != null && i < classes.size(); i++) {
            plugins.add(plugin(classes.getString(i)));
        }
        if (parameter.getAppId() == null) {
            // a form opened from another stays in its app (the forms of an approval task in wftask), else takes its definition's
            String parentApp = parent == null || PAGES.containsValue(parent) ? null : parent.getFormShowParameter().getAppId();
            parameter.setAppId(parentApp != null ? parentApp : definition.getString("app"));
        }
        // before the view exists: the show parameter may still change; an exception opens nothing
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(parameter);
        try {
            plugins.forEach(plugin -> plugin.preOpenForm(preOpen));
        } catch (RuntimeException e) {
            // the page the user went to shows the caption a plug-in gave it, and the message
            if (parameter.getCaption() != null) {
                Screen.show("caption " + parameter.getCaption());
            }
            throw e;
        }
        if (preOpen.isCancel()) {
            Screen.show("not opened " + parameter.getFormId() + (preOpen.getCancelMessage() == null ? "" : ": " + preOpen.getCancelMessage()));
            return null;
        }
        // the plug-ins a plug-in added to the show parameter work on the form too
        parameter.getCustPlugins().forEach(className -> plugins.add(plugin(className)));
        if (parent == null) {
            parent = page(MAIN_PAGE);
        }
        String kind = definition.getString("kind");
        BaseView view = list ? new ListView((ListShowParameter) parameter, definition, parent)
            : "form".equals(kind) ? new BaseView(parameter, definition, parent) : new BillView(parameter, definition, parent);
        for (IFormPlugin plugin : plugins) {
            plugin.setView(view);
            view.getPlugins().add(plugin);
        }
        OPENED.add(view);
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        Screen.show("opened " + parameter.getFormId() + (list ? " of " + ((ListShowParameter) parameter).getBillFormId() : "")
            + " (" + parameter.getStatus() + (pk == null ? "" : ", pk " + pk)
            + (parameter.getOpenStyle().getShowType() == ShowType.InContainer ? ", in " + parameter.getOpenStyle().getTargetKey() : "")
            + (parameter.getCustomParams().isEmpty() ? "" : ", " + params(parameter)) + ")"
            + (parameter.getCaption() == null ? "" : " \"" + parameter.getCaption() + "\""));
        EventObject event = new EventObject(view);
        view.fire(IFormPlugin::initialize);
        view.fire(plugin -> plugin.registerListener(event));
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(parameter);
        view.fire(plugin -> plugin.loadCustomControlMetas(metas));
        metas.getItems().forEach(item -> custom(view, item));
        // the form's data type, which a plug-in may replace (a clone with the fields of the controls it built)
        GetEntityTypeEventArgs typeArgs = new GetEntityTypeEventArgs(view, view.getFormModel().getDataEntityType());
        view.fire(plugin -> plugin.getEntityType(typeArgs));
        if (typeArgs.getNewEntityType() != null) {
            view.getFormModel().setDataEntityType(typeArgs.getNewEntityType());
        }
        if (list) {
            ((ListView) view).show();
            return view;
        }
        boolean loaded = false;
        // a form that is no bill loads nothing: its primary key names the object it shows things of
        if (pk != null && !"form".equals(kind)) {
            loaded = view.getFormModel().load(pk);
            if (!loaded) {
                view.showErrorNotification("数据不存在或已被删除。");
            }
        }
        if (!loaded) {
            newData(view);
        }
        view.bindData(loaded);
        JSONObject embeds = definition.getJSONObject("embeds");
        for (String container : embeds == null ? new ArrayList<String>() : embeds.keySet()) {
            // a form by its id, a bill's list ({"list": BILLFORM}), or a form with a status of its own ({"form": ID, "status": S})
            Object spec = embeds.get(container);
            JSONObject given = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
            String formId = given.containsKey("list") ? "bos_list" : given.containsKey("form") ? given.getString("form") : (String) spec;
            // a bill shown in a container is shown with a bill's show parameter
            FormShowParameter embedded = given.containsKey("list") ? new ListShowParameter()
                : "form".equals(Metadata.definition(formId).getString("kind")) ? new FormShowParameter() : new BillShowParameter();
            if (embedded instanceof ListShowParameter) {
                ((ListShowParameter) embedded).setBillFormId(given.getString("list"));
            }
            embedded.setFormId(formId);
            embedded.setStatus(given.containsKey("status") ? OperationStatus.valueOf(given.getString("status")) : parameter.getStatus());
            embedded.getOpenStyle().setShowType(ShowType.InContainer);
            embedded.getOpenStyle().setTargetKey(container);
            BeforeShowEmbedFormEvent beforeShow = new BeforeShowEmbedFormEvent(view, embedded);
            view.fire(plugin -> {
                if (plugin instanceof EmbedFormListener) {
                    ((EmbedFormListener) plugin).beforeShowEmbedForm(beforeShow);
                }
            });
            view.showForm(embedded);
        }
        return view;
    }

    private static IFormPlugin plugin(String className) {
        try {
            return (IFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create plug-in " + className, e);
        }
    }

    /** The custom parameters as printed: dates as the runner writes them. */
    private static String params(FormShowParameter parameter) {
        StringJoiner text = new StringJoiner(", ", "{", "}");
        parameter.getCustomParams().forEach((key, value) -> text.add(key + "=" + Values.text(value)));
        return text.toString();
    }

    /**
     * The custom parameters as the host hands them to the form shown: through JSON, so a list or
     * array comes back as a JSON array and a map or object as a JSON object (a date inside it as
     * text, "yyyy-MM-dd HH:mm:ss"); texts, numbers (an id stays a long), booleans and dates stay as
     * they are.
     */
    private static void throughJson(FormShowParameter parameter) {
        for (Map.Entry<String, Object> entry : parameter.getCustomParams().entrySet()) {
            Object value = entry.getValue();
            if (value != null && !(value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Date || value instanceof JSON)) {
                entry.setValue(JSON.parse(JSON.toJSONString(value, SerializerFeature.WriteDateUseDateFormat), Feature.OrderedField));
            }
        }
    }

    /** The open form of that id (or list of that bill), else a bare page of that id (the main page, an approval page), made once. */
    public static BaseView page(String formId) {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            if (matches(OPENED.get(i), formId) && !OPENED.get(i).isClosed()) {
                return OPENED.get(i);
            }
        }
        return PAGES.computeIfAbsent(formId, id -> {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(id);
            return new BaseView(parameter, Metadata.bare(id), null);
        });
    }

    /** The view of a page by its page id, an open form or a bare page; null where none. */
    public static BaseView byPageId(String pageId) {
        for (BaseView view : OPENED) {
            if (view.getPageId().equals(pageId)) {
                return view;
            }
        }
        for (BaseView view : PAGES.values()) {
            if (view.getPageId().equals(pageId)) {
                return view;
            }
        }
        return null;
    }

    /** The form shown in that container of the page, or null. */
    public static BaseView embedded(BaseView page, String container) {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            BaseView view = OPENED.get(i);
            if (view.getParentView() == page && view.getFormShowParameter().getOpenStyle().getShowType() == ShowType.InContainer
                && container.equals(view.getFormShowParameter().getOpenStyle().getTargetKey()) && !view.isClosed()) {
                return view;
            }
        }
        return null;
    }

    /** New data, with the fields the host fills itself: the creator, the time of creation, base-data defaults and the form's "defaults". */
    public static void newData(BaseView view) {
        view.getFormModel().createNewData();
        DynamicObject data = view.getModel().getDataEntity();
        newData(data, view.getDefinition());
        view.getFieldDefaults().forEach((name, value) -> {
            if (data.containsProperty(name)) {
                data.set(name, value);
            }
        });
    }

    /** Fills a new object as the host fills new data of a form of that definition. */
    public static void newData(DynamicObject data, JSONObject definition) {
        fillAuto(data, "creator", "createtime");
        for (IDataEntityProperty property : data.getDynamicObjectType().getProperties()) {
            Object given = Metadata.field(data.getDynamicObjectType().getName(), property.getName()).get("default");
            if (property instanceof BasedataProp && given != null) {
                data.set(property, given);
            }
        }
        JSONObject defaults = definition.getJSONObject("defaults");
        if (defaults != null) {
            defaults.forEach(data::set);
        }
    }

    /** Fills the fields defined with "auto" of these kinds: a user field with the current user, a date with now. */
    public static void fillAuto(BaseView view, String userKind, String timeKind) {
        fillAuto(view.getModel().getDataEntity(), userKind, timeKind);
    }

    /** Fills an object's fields defined (on its entity) with "auto" of these kinds. */
    public static void fillAuto(DynamicObject data, String userKind, String timeKind) {
        JSONObject fields = Metadata.definition(data.getDynamicObjectType().getName()).getJSONObject("fields");
        for (String name : fields == null ? new ArrayList<String>() : fields.keySet()) {
            Object spec = fields.get(name);
            String auto = spec instanceof JSONObject ? ((JSONObject) spec).getString("auto") : null;
            if (userKind.equals(auto)) {
                data.set(name, RequestContext.get().getCurrUserId());
            } else if (timeKind.equals(auto)) {
                data.set(name, new Date());
            }
        }
    }

    /**
     * A permission of an entity ("ENTITY.ITEM") was taken while its forms (or lists) were open:
     * a permission item (no values left) marks them cancel right 2 under that item, a data
     * permission narrowed to some values marks their data right cancelled.
     */
    public static void revoked(String key, boolean dataRight) {
        int dot = key.indexOf('.');
        for (BaseView view : OPENED) {
            if (!view.isClosed() && matches(view, key.substring(0, dot))) {
                if (dataRight) {
                    view.getFormShowParameter().setCancelDataRight(true);
                } else {
                    view.getFormShowParameter().setCancelRight(2);
                    view.getFormShowParameter().setPermissionItemId(key.substring(dot + 1));
                }
            }
        }
    }

    /** The form the user works on: the last page or modal dialog opened and not closed. */
    public static BaseView current() {
        List<BaseView> opened = Forms.opened();
        for (int i = opened.size() - 1; i >= 0; i--) {
            BaseView view = opened.get(i);
            ShowType showType = view.getFormShowParameter().getOpenStyle().getShowType();
            if (!view.isClosed() && showType != ShowType.InContainer && (showType != ShowType.Floating || mobile(view.getFormShowParameter()))) {
                return view;
            }
        }
        throw new IllegalStateException("no form is open");
    }

    /** A mobile form: a page floating over the one that opened it is the page the user works on. */
    private static boolean mobile(FormShowParameter parameter) {
        return parameter instanceof MobileFormShowParameter || parameter instanceof MobileBillShowParameter
            || parameter instanceof MobileListShowParameter;
    }

    /**
     * Shows the labels among controls built by code (a map, its "items" held inside) by their
     * texts; the default of a field among them is what new data holds.
     */
    @SuppressWarnings("unchecked")
    private static void custom(BaseView view, Map<String, Object> control) {
        if ("label".equals(control.get("type"))) {
            view.setState((String) control.get("key"), "text", control.get("caption"));
        }
        if (control.containsKey("field") && control.containsKey("default")) {
            view.getFieldDefaults().put((String) control.get("field"), control.get("default"));
        }
        Object items = control.get("items");
        if (items instanceof List) {
            ((List<Map<String, Object>>) items).forEach(item -> custom(view, item));
        }
    }

    /** The last form of that id opened (or list of that bill), such as one shown in a container, else a bare page of that id. */
    public static BaseView find(String formId) {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            if (matches(OPENED.get(i), formId)) {
                return OPENED.get(i);
            }
        }
        if (PAGES.containsKey(formId)) {
            return PAGES.get(formId);
        }
        throw new IllegalArgumentException("form " + formId + " was not opened");
    }

    private static boolean matches(BaseView view, String formId) {
        return view.getFormShowParameter().getFormId().equals(formId) || view instanceof ListView && formId.equals(((ListView) view).getBillFormId());
    }

    /**
     * A list's definition: the "list" of its bill's definition (for the mobile list bos_moblist its
     * "moblist" where it has one), showing the bill's entity.
     */
    public static JSONObject listDefinition(String billFormId, String listFormId) {
        JSONObject bill = Metadata.definition(billFormId);
        JSONObject definition = new JSONObject(true);
        String section = "bos_moblist".equals(listFormId) && bill.containsKey("moblist") ? "moblist" : "list";
        if (bill.getJSONObject(section) != null) {
            definition.putAll(bill.getJSONObject(section));
        }
        definition.put("kind", "list");
        definition.put("app", bill.getString("app"));
        definition.put("key", billFormId);
        definition.put("entity", entityType(bill).getName());
        return definition;
    }

    public static List<BaseView> opened() {
        return OPENED;
    }

    public static MainEntityType entityType(JSONObject definition) {
        String entity = definition.getString("entity");
        return Metadata.entityType(entity == null ? definition.getString("key") : entity);
    }

    /** A field of the entity or of one of its entries. */
    public static IDataEntityProperty property(MainEntityType type, String name) {
        IDataEntityProperty property = type.getProperties().get(name);
        if (property != null) {
            return property;
        }
        for (IDataEntityProperty entry : type.getProperties()) {
            if (entry instanceof EntryProp) {
                IDataEntityProperty inEntry = ((DynamicCollectionProperty) entry).getItemType().getProperties().get(name);
                if (inEntry != null) {
                    return inEntry;
                }
            }
        }
        return null;
    }

    /** The control of that key: one the definition lists, or the edit of a field; null where neither. */
    public static Control control(JSONObject definition, MainEntityType type, String key) {
        JSONObject controls = definition.getJSONObject("controls");
        Object spec = controls == null ? null : controls.get(key);
        if (spec != null) {
            String kind = spec instanceof JSONObject ? ((JSONObject) spec).getString("type") : spec.toString();
            switch (kind) {
                case "label":
                    return new Label();
                case "image":
                    return new Image();
                case "attachmentpanel":
                    return new AttachmentPanel();
                case "html":
                    return new Html();
                case "qrcode":
                    return new QRCode();
                case "button":
                    return new Button();
                case "anchor":
                    return new AnchorControl();
                case "approvalrecord":
                    return new ApprovalRecord();
                case "panel":
                    return new Container();
                case "vector":
                    return new Vector();
                case "cardentry":
                    return new CardEntry();
                case "billlist":
                    return new BillList();
                case "timeline":
                    return new Timeline();
                case "tabpage":
                    return new TabPage();
                default:
                    return new Control();
            }
        }
        if ("list".equals(definition.getString("kind")) && "billlistap".equals(key)) {
            // a list's grid
            return new BillList();
        }
        IDataEntityProperty property = property(type, key);
        if (property == null) {
            return null;
        }
        if (property instanceof BasedataProp) {
            return new BasedataEdit();
        }
        if (property instanceof MulBasedataProp) {
            return new MulBasedataEdit();
        }
        return property instanceof DateProp ? new DateEdit() : property instanceof DecimalProp ? new DecimalEdit()
            : property instanceof ComboProp ? new ComboEdit() : property instanceof TextProp ? new TextEdit()
            : property instanceof EntryProp ? new EntryGrid() : new FieldEdit();
    }

    /** What a control of the definition declares, or an empty object. */
    public static JSONObject controlSpec(JSONObject definition, String key) {
        JSONObject controls = definition.getJSONObject("controls");
        Object spec = controls == null ? null : controls.get(key);
        return spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
    }
}
