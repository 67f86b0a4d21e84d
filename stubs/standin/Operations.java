/*
 * Stand-in host: the standard operations a form definition declares by key and type, doing what
 * the host does: save (stores the object, numbered by its code rule if it has no number yet; a new
 * bill turns to edit status), submit (A or G to B), both refusing an empty required field,
 * unsubmit (B to A), audit (B or D to C), delete, refresh (reloads the stored object and binds it
 * again; binds a bill not yet stored again as it is), new, modify (edit status), close and donothing. A bill status that the operation does
 * not accept fails it with the host's message.
 */
package standin;

import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.base.BaseView;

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
        OperationResult result = new OperationResult();
        DynamicObject bill = view.getModel().getDataEntity();
        if (("save".equals(operate.getType()) || "submit".equals(operate.getType())) && !required(view, bill, result)) {
            return result;
        }
        switch (operate.getType()) {
            case "save":
                save(view, result);
                break;
            case "submit":
                if (status(bill, result, "A", "G")) {
                    setStatus(bill, "B");
                    save(view, result);
                }
                break;
            case "unsubmit":
                if (status(bill, result, "B")) {
                    setStatus(bill, "A");
                    save(view, result);
                }
                break;
            case "audit":
                if (status(bill, result, "B", "D")) {
                    setStatus(bill, "C");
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
            default:
                throw new IllegalArgumentException("unknown operation type " + operate.getType());
        }
        return result;
    }

    private static void refresh(BaseView view) {
        Object pk = view.getPkId();
        if (pk != null && view.getFormModel().load(pk)) {
            view.bindData(true);
        } else {
            view.bindData(null);
        }
    }

    /** False, with a message for each, where a field the definition marks required is empty. */
    private static boolean required(BaseView view, DynamicObject bill, OperationResult result) {
        ValidateResult errors = new ValidateResult();
        for (IDataEntityProperty property : bill.getDynamicObjectType().getProperties()) {
            JSONObject field = Metadata.field(view.getEntityId(), property.getName());
            Object value = bill.get(property);
            if (field.getBooleanValue("required") && (value == null || "".equals(value)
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

    private static boolean status(DynamicObject bill, OperationResult result, String... allowed) {
        if (!bill.containsProperty("billstatus")) {
            return true;
        }
        List<String> statuses = Arrays.asList(allowed);
        if (statuses.contains(bill.getString("billstatus"))) {
            return true;
        }
        ValidateResult errors = new ValidateResult();
        errors.addErrorInfo(new OperateErrorInfo(ResManager.loadKDString("单据状态为%s，不能执行此操作。", "", "",
            bill.getString("billstatus")), bill.getPkValue()));
        result.getValidateResult().addValidateError(errors);
        result.setSuccess(false);
        return false;
    }

    private static void setStatus(DynamicObject bill, String status) {
        if (bill.containsProperty("billstatus")) {
            bill.set("billstatus", status);
        }
    }

    private static void save(BaseView view, OperationResult result) {
        Forms.fillAuto(view, "modifier", "modifytime");
        DynamicObject bill = view.getModel().getDataEntity();
        if (bill.containsProperty("billno") && (bill.getString("billno") == null || bill.getString("billno").isEmpty())) {
            bill.set("billno", CodeRules.next(view.getEntityId()));
        }
        Store.get().save(bill);
        view.getModel().setDataChanged(false);
        if (view.getFormShowParameter() instanceof BillShowParameter) {
            ((BillShowParameter) view.getFormShowParameter()).setPkId(bill.getPkValue());
        }
        if (view.getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {
            view.setStatus(OperationStatus.EDIT);
        }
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
