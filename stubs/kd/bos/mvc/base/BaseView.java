/*
 * Stand-in of the host platform: the view of an open form. It holds the form's definition, model,
 * plug-ins, page cache and the state of its controls (visible, enabled, texts), and does what the
 * host does for the calls plug-ins make: it fires their events in the host's order, runs
 * operations, shows messages and child forms, and closes. What the user would see is written to
 * standin.Screen.
 */
package kd.bos.mvc.base;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.operate.DefaultEntityOperate;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.cache.PageCache;
import kd.bos.servicehelper.AttachmentServiceHelper;
import standin.Forms;
import standin.Operations;
import standin.Screen;

public class BaseView implements IFormView {

    private final FormShowParameter showParameter;

    private final JSONObject definition;

    private final BaseView parent;

    private final List<IFormPlugin> plugins = new ArrayList<>();

    private final AbstractFormDataModel model;

    private final IPageCache pageCache;

    private final Map<String, Map<String, Object>> state = new LinkedHashMap<>();

    private final Map<String, Map<Class<?>, List<Object>>> listeners = new LinkedHashMap<>();

    private final Map<String, Control> controls = new LinkedHashMap<>();

    private final List<ConfirmCallBackListener> confirms = new ArrayList<>();

    private final Map<String, Object> fieldDefaults = new LinkedHashMap<>();

    private final List<String> running = new ArrayList<>();

    private Object returnData;

    private boolean closed;

    private String title;

    private boolean leaveUnsaved;

    /** The callback id of the box asking whether to leave a changed bill unsaved. */
    public static final String CLOSE_CONFIRM = "bos_closeunsaved";

    public BaseView(FormShowParameter showParameter, JSONObject definition, BaseView parent) {
        this.showParameter = showParameter;
        this.pageCache = new PageCache(showParameter.getPageId());
        this.definition = definition;
        this.parent = parent;
        this.model = new AbstractFormDataModel(Forms.entityType(definition), this::fireChanged);
        if (parent != null) {
            showParameter.setParentPageId(parent.getPageId());
            showParameter.setParentFormId(parent.getFormShowParameter().getFormId());
        }
    }

    public JSONObject getDefinition() {
        return definition;
    }

    /** The default values of the fields whose controls plug-ins built (loadCustomControlMetas). */
    public Map<String, Object> getFieldDefaults() {
        return fieldDefaults;
    }

    public List<IFormPlugin> getPlugins() {
        return plugins;
    }

    /** Runs an event on every plug-in, in the order the definition lists them. */
    public void fire(Consumer<IFormPlugin> event) {
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            event.accept(plugin);
        }
    }

    private void fireChanged(PropertyChangedArgs args) {
        fire(plugin -> plugin.propertyChanged(args));
    }

    /**
     * The data events and the binding, as the host runs them when data is loaded (true), new
     * (false) or only bound again (null).
     */
    public void bindData(Boolean loaded) {
        EventObject event = new EventObject(this);
        boolean form = "form".equals(definition.getString("kind"));
        if (Boolean.TRUE.equals(loaded) || form && Boolean.FALSE.equals(loaded) && getPkId() != null) {
            // the attachment panels show the stored attachments of the object (of a form, those of the object it opened for)
            getAttachmentPanels().forEach(panel -> panel.bindData(
                AttachmentServiceHelper.getAttachments(showParameter.getFormId(), getPkId(), panel.getKey())));
        }
        if (Boolean.TRUE.equals(loaded)) {
            fire(plugin -> plugin.afterLoadData(event));
        } else if (Boolean.FALSE.equals(loaded)) {
            fire(plugin -> plugin.afterCreateNewData(event));
            // new data as created is what a user starts from: not yet changed
            model.setDataChanged(false);
            model.getDataEntity().getDataEntityState().clearBizChanged();
        }
        fire(plugin -> plugin.beforeBindData(event));
        fire(plugin -> plugin.afterBindData(event));
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    public AbstractFormDataModel getFormModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public String getPageId() {
        return showParameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return model.getDataEntityType().getName();
    }

    /**
     * The control of that key, or null where the form has no such control or field. Made the first
     * time it is asked for: the plug-ins' onGetControl may hand one in.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            OnGetControlArgs args = new OnGetControlArgs(this, key);
            fire(plugin -> plugin.onGetControl(args));
            control = args.getControl() != null ? args.getControl() : Forms.control(definition, model.getDataEntityType(), key);
            if (control == null) {
                return null;
            }
            control.bind(key, this);
            controls.put(key, control);
        }
        return (T) control;
    }

    /** The page's cache, or the browser's proxy: each action is shown, a download with its file. */
    @Override
    public <T> T getService(Class<T> type) {
        if (type == IPageCache.class) {
            return type.cast(pageCache);
        }
        if (type != IClientViewProxy.class) {
            throw new IllegalArgumentException("no service " + type.getName());
        }
        return type.cast((IClientViewProxy) (action, param) -> Screen.show(action + " " + param));
    }

    /** The listeners of one kind that were added to a control. */
    @SuppressWarnings("unchecked")
    public <T> List<T> listeners(String key, Class<T> kind) {
        return (List<T>) listeners.computeIfAbsent(key, k -> new LinkedHashMap<>()).computeIfAbsent(kind, k -> new ArrayList<>());
    }

    public void setState(String key, String name, Object value) {
        state.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(name, value);
    }

    public Object getState(String key, String name) {
        Map<String, Object> values = state.get(key);
        return values == null ? null : values.get(name);
    }

    public Map<String, Map<String, Object>> getStates() {
        return state;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            setState(key, "visible", visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            setState(key, "enable", enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            setState(key, row < 0 ? "enable" : "enable@" + row, enable);
        }
    }

    @Override
    public void setStatus(OperationStatus status) {
        showParameter.setStatus(status);
    }

    @Override
    public void showErrorNotification(String message) {
        Screen.show("error: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        Screen.show("success: " + message);
    }

    @Override
    public void showTipNotification(String message) {
        Screen.show("tip: " + message);
    }

    @Override
    public void showMessage(String message) {
        Screen.show("message: " + message);
    }

    @Override
    public void showMessage(String message, String detail, MessageTypes type) {
        Screen.show("message" + (type == MessageTypes.Default ? "" : " (" + type + ")") + ": " + message
            + (detail == null || detail.isEmpty() ? "" : " " + detail));
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options) {
        showConfirm(message, options, null);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        showConfirm(message, options, listener);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        showConfirm(detail == null || detail.isEmpty() ? message : message + " " + detail, options, listener);
    }

    /** Shows an operation's result: its messages where it failed, else that it succeeded. */
    @Override
    public void showOperationResult(OperationResult result) {
        if (result.isSuccess()) {
            showSuccessNotification(ResManager.loadKDString("操作成功", "", ""));
        } else {
            Operations.showErrors(this, result);
        }
    }

    @Override
    public void setFormTitle(ILocaleString title) {
        this.title = title.getLocaleValue();
    }

    /** The title a plug-in set, else null. */
    public String getTitle() {
        return title;
    }

    /** A control's metadata sent again to the client (a label drawn anew); shown on the view. */
    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        setState(key, "metadata", metadata);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        if (listener != null) {
            confirms.add(listener);
        }
        Screen.show("confirm" + (listener == null ? "" : " [" + listener.getCallBackId() + "]") + ": " + message + " (" + options + ")");
    }

    /** The confirm boxes waiting for an answer. */
    public List<ConfirmCallBackListener> getConfirms() {
        return confirms;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        Forms.open(parameter, this);
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    /**
     * Runs an operation as the host does: beforeDoOperation, which may cancel it, then the
     * operation's standard work, then afterDoOperation with its result. A failure then shows
     * its messages, unless a plug-in turned them off; the option variables are shown with the operation.
     */
    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        String type = Operations.type(definition, operateKey);
        if (type == null) {
            showErrorNotification("operation " + operateKey + " is not defined on " + showParameter.getFormId());
            return null;
        }
        if (running.contains(operateKey)) {
            // an operation asked for again while it runs (a refresh after a refresh) is not re-entered
            return null;
        }
        running.add(operateKey);
        try {
            OperateOption given = option == null ? OperateOption.create() : option;
            String kind = definition.getString("kind");
            // an operation of a bill's or base data's entity is an entity operation
            FormOperate operate = "bill".equals(kind) || "basedata".equals(kind) ? new DefaultEntityOperate(operateKey, type, given, this)
                : new FormOperate(operateKey, type, given, this);
            BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
            fire(plugin -> plugin.beforeDoOperation(before));
            String shown = "operation " + operateKey + (operate.getOption().getVariables().isEmpty() ? "" : " " + operate.getOption());
            if (before.isCancel() || closed) {
                Screen.show(shown + ": cancelled");
                return null;
            }
            OperationResult result = Operations.run(this, operate);
            Screen.show(shown + ": " + (result.isSuccess() ? "success" : "failed"));
            AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
            fire(plugin -> plugin.afterDoOperation(after));
            // the messages of a failure show once the plug-ins are done, unless one of them turned them off
            if (!result.isSuccess() && result.isShowMessage()) {
                Operations.showErrors(this, result);
            }
            return result;
        } finally {
            running.remove(operateKey);
        }
    }

    @Override
    public void updateView() {
    }

    /** Shows a field or control again; a form embedded in that container is bound again. */
    @Override
    public void updateView(String key) {
        BaseView embedded = Forms.embedded(this, key);
        if (embedded != null) {
            Screen.show("updated " + key);
            embedded.bindData(null);
        }
    }

    @Override
    public void updateView(String key, int row) {
    }

    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    /**
     * Closes the form: beforeClosed may cancel; then the parent's plug-in named by the close
     * callback (every plug-in where it names none) gets closedCallBack with the returned data.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        boolean marked = fieldsMarked();
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        fire(plugin -> plugin.beforeClosed(before));
        if (before.isCancel()) {
            return;
        }
        String kind = definition.getString("kind");
        if (("bill".equals(kind) || "basedata".equals(kind)) && showParameter.getStatus() != OperationStatus.VIEW
            && model.getDataChanged() && (fieldsMarked() || !marked) && !leaveUnsaved && before.isCheckDataChange()) {
            // the host asks before a changed bill is left (not one only viewed), unless beforeClosed cleared the change
            // marks of all its changed fields; answering Yes closes it unsaved (FormCommands)
            showConfirm(ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？", "", ""), MessageBoxOptions.YesNo,
                new ConfirmCallBackListener(CLOSE_CONFIRM));
            return;
        }
        closed = true;
        Screen.show("closed " + showParameter.getFormId());
        if (parent != null && showParameter.getCloseCallBack() != null) {
            String className = showParameter.getCloseCallBack().getClassName();
            ClosedCallBackEvent event = new ClosedCallBackEvent(this, showParameter.getCloseCallBack().getActionId(), returnData);
            parent.fire(plugin -> {
                if (className == null || plugin.getClass().getName().equals(className)) {
                    plugin.closedCallBack(event);
                }
            });
        }
    }

    /** The attachment panels the definition lists. */
    public List<AttachmentPanel> getAttachmentPanels() {
        List<AttachmentPanel> panels = new ArrayList<>();
        JSONObject controls = definition.getJSONObject("controls");
        for (String key : controls == null ? new ArrayList<String>() : controls.keySet()) {
            Object spec = controls.get(key);
            if ("attachmentpanel".equals(spec instanceof JSONObject ? ((JSONObject) spec).getString("type") : spec)) {
                panels.add(getControl(key));
            }
        }
        return panels;
    }

    /** Whether a field of the form's object or of its entry rows is marked changed. */
    private boolean fieldsMarked() {
        return states(model.getDataEntity()).stream().anyMatch(state -> state.getBizChangedProperties().iterator().hasNext());
    }

    /** Which fields of the object and of its entry rows are marked changed. */
    public static List<DataEntityState> states(DynamicObject object) {
        List<DataEntityState> states = new ArrayList<>();
        states.add(object.getDataEntityState());
        for (IDataEntityProperty property : object.getDynamicObjectType().getProperties()) {
            if (property instanceof EntryProp) {
                object.getDynamicObjectCollection(property.getName()).forEach(row -> states.addAll(states(row)));
            }
        }
        return states;
    }

    /** Closes the form without asking about its unsaved changes. */
    public void closeUnsaved() {
        leaveUnsaved = true;
        close();
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getParentViewNoPlugin() {
        return parent;
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return Forms.byPageId(pageId);
    }

    @Override
    public IFormView getView(String pageId) {
        return Forms.byPageId(pageId);
    }

    @Override
    public void cacheFormShowParameter() {
    }

    /** The primary key the form was opened with, or its saved object's. */
    public Object getPkId() {
        Object pk = showParameter instanceof BillShowParameter ? ((BillShowParameter) showParameter).getPkId() : null;
        Object saved = model.getDataEntity().getPkValue();
        return saved != null && !Long.valueOf(0L).equals(saved) ? saved : pk;
    }

    /** The field of that name on the form's entity or one of its entries. */
    public IDataEntityProperty property(String name) {
        return Forms.property(model.getDataEntityType(), name);
    }
}
