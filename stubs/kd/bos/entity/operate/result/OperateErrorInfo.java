/* Stand-in of the host platform: an error of an operation, for a row; a validator's error carries its code. */
package kd.bos.entity.operate.result;

public class OperateErrorInfo extends OperateInfo {

    private static final long serialVersionUID = 1L;

    private String errorCode;

    public OperateErrorInfo() {
    }

    public OperateErrorInfo(String message, Object pkValue) {
        super(message, pkValue);
    }

    public OperateErrorInfo(String errorCode, String message, Object pkValue) {
        super(message, pkValue);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
