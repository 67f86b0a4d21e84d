/* Stand-in of the host platform: the outcome of an operation: success, the rows it succeeded on, its validation results and errors. */
package kd.bos.entity.operate.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.HashMap;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success = true;

    private String message;

    private boolean showMessage = true;

    /** Whether a workflow submit stopped to have the user name the next participants; the stand-in workflow never asks. */
    private boolean needWfAssignPersons;

    private final List<Object> successPkIds = new ArrayList<>();

    private final List<OperateErrorInfo> allErrorInfo = new ArrayList<>();

    private ValidateResultCollection validateResult = new ValidateResultCollection();

    private final Map<String, String> customData = new HashMap<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isNeedWfAssignPersons() {
        return needWfAssignPersons;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    public void addErrorInfo(OperateErrorInfo error) {
        allErrorInfo.add(error);
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    public void setValidateResult(ValidateResultCollection validateResult) {
        this.validateResult = validateResult;
    }

    /** The operation's errors, then its validation errors. */
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        List<IOperateInfo> all = new ArrayList<>(allErrorInfo);
        all.addAll(validateResult.getAllErrorInfo());
        return all;
    }

    public Map<String, String> getCustomData() {
        return customData;
    }
}
