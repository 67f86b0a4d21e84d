/*
 * Stand-in host: the standard operations a form definition declares by key and type, doing what
 * the host does: save (stores the object, numbered by its code rule if it has no number yet; a new
 * bill turns to edit status; the files on its attachment panels and on those of the forms shown in
 * its containers are stored as its attachments), submit (A or G to B), both refusing an empty
 * required field, unsubmit (B to A), audit (B or D to C), delete, refresh (reloads the stored
 * object and binds it again; binds a bill not yet stored again as it is), new, modify (edit
 * status), close, donothing,
 * and on an entry (the operation's "entry"): newentry (adds a row) and deleteentry (deletes the
 * selected rows). A bill status that the operation does
 * not accept fails it with the host's message. An operation of type import asks for the user's
 * file (standin.Imports). An operation declared with a "confirm" text asks it first (the confirm
 * box's callback is the operation's key) and does its work only when run with afterconfirm=true.
 *
 * On a list, and run by form id and primary keys (localInvokeOperation), save, submit, unsubmit,
 * audit and delete act on each stored bill of the ids: the success ids and an error per bill that
 * fails; a list then reads its rows again (ListView). On a lookup list, returndata returns the
 * selected rows to its parent and closes it; on a list, new opens a new bill (beforeShowBill may
 * change how). An operation declared with a "service" ("package.Class.method") does its work
 * there instead: the class's getInstance() is given the ids (a List of Long) and returns the
 * OperationResult, as a bill's own operation plug-in would.
 */
package standin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.AttachmentServiceHelper;

public final class Operations {

    private Operations() {
    }

    /** The standard type of an operation key on the form, or null where it has none. */
    public static String type(JSONObject definition, String key) {
        JSONObject operations = definition.getJSONObject("operations");
        Object spec = operations == null ? null : operations.get(key);
        return spec instanceof JSONObject ? ((JSONObject) spec).getString("type") : (String) spec;
    }

    public static OperationResult run(BaseView view, AbstractOperate operate) {
        if (view instanceof ListView) {
            return runOnList((ListView) view, operate);
        }
        OperationResult result = new OperationResult();
        DynamicObject bill = view.getModel().getDataEntity();
        Object spec = view.getDefinition().getJSONObject("operations").get(operate.getOperateKey());
        String confirm = spec instanceof JSONObject ? ((JSONObject) spec).getString("confirm") : null;
        if (confirm != null && !"true".equals(operate.getOption().getVariableValue("afterconfirm"))) {
            // the operation asks first (callback: its key); run again after the answer with afterconfirm, it does its work
            view.showConfirm(confirm, MessageBoxOptions.YesNo, new ConfirmCallBackListener(operate.getOperateKey()));
            result.setSuccess(false);
            result.setShowMessage(false);
            return result;
        }
        if (("save".equals(operate.getType()) || "submit".equals(operate.getType())) && !required(view, bill, result)) {
            return result;
        }
        switch (operate.getType()) {
            case "save":
                save(view, result);
                break;
            case "submit":
            case "unsubmit":
            case "audit":
                if (status(bill, result, operate.getType(), "")) {
                    save(view, result);
                }
                break;
            case "delete":
                Store.get().delete(view.getEntityId(), bill.getPkValue());
                result.getSuccessPkIds().add(bill.getPkValue());
                break;
            case "refresh":
                refresh(view);
                break;
            case "new":
                view.setStatus(OperationStatus.ADDNEW);
                Forms.newData(view);
                view.bindData(false);
                break;
            case "modify":
                view.setStatus(OperationStatus.EDIT);
                break;
            case "close":
                view.close();
                break;
            case "donothing":
                break;
            case "newentry":
                view.getModel().batchCreateNewEntryRow(entry(view, operate), 1);
                break;
            case "deleteentry":
                EntryGrid grid = view.getControl(entry(view, operate));
                int[] rows = grid.getSelectRows();
                for (int i = rows.length - 1; i >= 0; i--) {
                    view.getModel().deleteEntryRow(entry(view, operate), rows[i]);
                }
                grid.selectRows(new ArrayList<>());
                break;
            case "import":
                Imports.start(view, operate.getOperateKey());
                break;
            default:
                throw new IllegalArgumentException("unknown operation type " + operate.getType());
        }
        return result;
    }

    /** The entry a row operation works on (its "entry"). */
    private static String entry(BaseView view, AbstractOperate operate) {
        Object spec = view.getDefinition().getJSONObject("operations").get(operate.getOperateKey());
        return ((JSONObject) spec).getString("entry");
    }

    private static OperationResult runOnList(ListView list, AbstractOperate operate) {
        JSONObject operations = list.getDefinition().getJSONObject("operations");
        Object spec = operations == null ? null : operations.get(operate.getOperateKey());
        if (spec instanceof JSONObject && ((JSONObject) spec).getString("service") != null) {
            return runOnRows(list.getDefinition(), list.getBillFormId(), operate.getOperateKey(), list.getSelectedRows().getPrimaryKeyValues());
        }
        switch (operate.getType()) {
            case "refresh":
                list.refresh();
                return new OperationResult();
            case "close":
                list.close();
                return new OperationResult();
            case "donothing":
                return new OperationResult();
            case "returndata":
                list.returnDataToParent(list.getSelectedRows());
                list.close();
                return new OperationResult();
            case "new":
                list.showBill(null, OperationStatus.ADDNEW);
                return new OperationResult();
            default:
                return runOnRows(list.getDefinition(), list.getBillFormId(), operate.getOperateKey(), list.getSelectedRows().getPrimaryKeyValues());
        }
    }

    /** Runs the operation of that key of a form (its definition's) on the stored bills of these ids. */
    public static OperationResult runOnRows(String formId, String key, Object[] pks) {
        return runOnRows(Metadata.definition(formId), formId, key, pks);
    }

    private static OperationResult runOnRows(JSONObject definition, String formId, String key, Object[] pks) {
        OperationResult result = new OperationResult();
        if (pks.length == 0) {
            result.setSuccess(false);
            result.setMessage(ResManager.loadKDString("请选择要执行的数据。", "", ""));
            return result;
        }
        JSONObject operations = definition.getJSONObject("operations");
        Object spec = operations == null ? null : operations.get(key);
        if (spec instanceof JSONObject && ((JSONObject) spec).getString("service") != null) {
            return service(((JSONObject) spec).getString("service"), pks);
        }
        String type = type(definition, key);
        if (type == null) {
            throw new IllegalArgumentException("operation " + key + " is not defined on " + formId);
        }
        String entity = Forms.entityType(definition).getName();
        for (Object pk : pks) {
            DynamicObject bill = Store.get().load(entity, pk);
            if (bill == null) {
                error(result, pk, ResManager.loadKDString("数据不存在或已被删除。", "", ""));
                continue;
            }
            switch (type) {
                case "save":
                    saveRow(bill, result);
                    break;
                case "submit":
                case "unsubmit":
                case "audit":
                    if (status(bill, result, type, bill.containsProperty("billno") ? bill.getString("billno") + "：" : "")) {
                        saveRow(bill, result);
                    }
                    break;
                case "delete":
                    Store.get().delete(entity, pk);
                    result.getSuccessPkIds().add(bill.getPkValue());
                    break;
                default:
                    result.getSuccessPkIds().add(bill.getPkValue());
                    break;
            }
        }
        return result;
    }

    /**
     * Runs the operation of the objects' entity on these objects as they are (not the stored
     * ones): a save or submit refuses empty required fields, then a save stores them unless the
     * option asks only to validate.
     */
    public static OperationResult runOnObjects(String key, DynamicObject[] objects, OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject object : objects) {
            String entity = object.getDynamicObjectType().getName();
            String type = type(Metadata.definition(entity), key);
            if (("save".equals(type) || "submit".equals(type)) && !required(null, object, result)) {
                continue;
            }
            if ("save".equals(type) && !"true".equals(option.getVariableValue("onlyvalidate", "false"))) {
                saveRow(object, result);
            } else {
                result.getSuccessPkIds().add(object.getPkValue());
            }
        }
        return result;
    }

    private static OperationResult service(String service, Object[] pks) {
        int dot = service.lastIndexOf('.');
        List<Long> ids = new ArrayList<>();
        for (Object pk : pks) {
            ids.add(Values.toLong(pk));
        }
        try {
            Class<?> type = Class.forName(service.substring(0, dot));
            Object instance = type.getMethod("getInstance").invoke(null);
            return (OperationResult) type.getMethod(service.substring(dot + 1), List.class).invoke(instance, ids);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot run " + service, e);
        }
    }

    /** Checks the status of the bill for a submit, unsubmit or audit and moves it on; an error starts with the prefix. */
    private static boolean status(DynamicObject bill, OperationResult result, String type, String prefix) {
        String[] from = "submit".equals(type) ? new String[] {"A", "G"} : "unsubmit".equals(type) ? new String[] {"B"} : new String[] {"B", "D"};
        if (!status(bill, result, prefix, from)) {
            return false;
        }
        setStatus(bill, "submit".equals(type) ? "B" : "unsubmit".equals(type) ? "A" : "C");
        return true;
    }

    private static void error(OperationResult result, Object pk, String message) {
        ValidateResult errors = new ValidateResult();
        errors.addErrorInfo(new OperateErrorInfo(message, pk));
        result.getValidateResult().addValidateError(errors);
        result.setSuccess(false);
    }

    private static void refresh(BaseView view) {
        Object pk = view.getPkId();
        if (pk != null && view.getFormModel().load(pk)) {
            view.bindData(true);
        } else {
            view.bindData(null);
        }
    }

    /**
     * False, with a message for each, where a field the definition marks required (or a plug-in
     * made must-input on the view, if any) is empty.
     */
    private static boolean required(BaseView view, DynamicObject bill, OperationResult result) {
        ValidateResult errors = new ValidateResult();
        for (IDataEntityProperty property : bill.getDynamicObjectType().getProperties()) {
            JSONObject field = Metadata.field(bill.getDynamicObjectType().getName(), property.getName());
            Object value = bill.get(property);
            Object mustInput = view == null ? null : view.getState(property.getName(), "mustinput");
            boolean required = Boolean.TRUE.equals(mustInput) || field.getBooleanValue("required") && !Boolean.FALSE.equals(mustInput);
            if (required && (value == null || "".equals(value)
                || value instanceof DynamicObjectCollection && ((DynamicObjectCollection) value).isEmpty())) {
                errors.addErrorInfo(new OperateErrorInfo(ResManager.loadKDString("请填写“%s”。", "", "",
                    field.getString("name") == null ? property.getName() : field.getString("name")), bill.getPkValue()));
            }
        }
        if (errors.getAllErrorInfo().isEmpty()) {
            return true;
        }
        result.getValidateResult().addValidateError(errors);
        result.setSuccess(false);
        return false;
    }

    private static boolean status(DynamicObject bill, OperationResult result, String prefix, String... allowed) {
        if (!bill.containsProperty("billstatus")) {
            return true;
        }
        List<String> statuses = Arrays.asList(allowed);
        if (statuses.contains(bill.getString("billstatus"))) {
            return true;
        }
        error(result, bill.getPkValue(), prefix + ResManager.loadKDString("单据状态为%s，不能执行此操作。", "", "", bill.getString("billstatus")));
        return false;
    }

    private static void setStatus(DynamicObject bill, String status) {
        if (bill.containsProperty("billstatus")) {
            bill.set("billstatus", status);
        }
    }

    private static void save(BaseView view, OperationResult result) {
        saveRow(view.getModel().getDataEntity(), result);
        DynamicObject bill = view.getModel().getDataEntity();
        view.getModel().setDataChanged(false);
        BaseView.states(bill).forEach(DataEntityState::clearBizChanged);
        // the files on the panels of the form and of the forms shown in its containers are stored as the saved object's,
        // except a file shown from a row stored for another form, object or panel (a plug-in shows it there)
        List<Runnable> saves = new ArrayList<>();
        for (BaseView form : Forms.opened()) {
            if (form == view || form.getParentView() == view && !form.isClosed()
                && form.getFormShowParameter().getOpenStyle().getShowType() == ShowType.InContainer) {
                Object pk = form == view || form.getPkId() == null ? bill.getPkValue() : form.getPkId();
                String formId = form.getFormShowParameter().getFormId();
                form.getAttachmentPanels().forEach(panel -> {
                    List<Map<String, Object>> files = panel.getAttachmentData();
                    files.removeIf(file -> AttachmentServiceHelper.storedElsewhere(formId, pk, panel.getKey(), file.get("uid")));
                    saves.add(() -> AttachmentServiceHelper.saveAttachments(formId, pk, panel.getKey(), files));
                });
            }
        }
        saves.forEach(Runnable::run);
        if (view.getFormShowParameter() instanceof BillShowParameter) {
            ((BillShowParameter) view.getFormShowParameter()).setPkId(bill.getPkValue());
        }
        if (view.getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {
            view.setStatus(OperationStatus.EDIT);
        }
    }

    /** Stores the bill with its modifier and time, numbered by its code rule if it has no number yet. */
    private static void saveRow(DynamicObject bill, OperationResult result) {
        Forms.fillAuto(bill, "modifier", "modifytime");
        if (bill.containsProperty("billno") && (bill.getString("billno") == null || bill.getString("billno").isEmpty())) {
            bill.set("billno", CodeRules.next(bill.getDynamicObjectType().getName()));
        }
        Store.get().save(bill);
        result.getSuccessPkIds().add(bill.getPkValue());
    }

    /** Shows a failed operation's messages, as the host's result dialog does. */
    public static void showErrors(BaseView view, OperationResult result) {
        List<IOperateInfo> errors = result.getAllErrorOrValidateInfo();
        if (errors.isEmpty()) {
            view.showErrorNotification(String.valueOf(result.getMessage()));
        }
        for (IOperateInfo error : errors) {
            view.showErrorNotification(error.getMessage());
        }
    }
}
