/* Stand-in of the host platform: the results of an operation's validators; it succeeds when none found an error. */
package kd.bos.entity.validate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResultCollection implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<ValidateResult> errors = new ArrayList<>();

    public boolean isSuccess() {
        return getAllErrorInfo().isEmpty();
    }

    public List<ValidateResult> getValidateErrors() {
        return errors;
    }

    public void addValidateError(ValidateResult result) {
        errors.add(result);
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        List<OperateErrorInfo> all = new ArrayList<>();
        errors.forEach(result -> all.addAll(result.getAllErrorInfo()));
        return all;
    }
}
