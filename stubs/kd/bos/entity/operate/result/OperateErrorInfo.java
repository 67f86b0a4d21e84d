/* Stand-in of the host platform: an error of an operation, for a row. */
package kd.bos.entity.operate.result;

public class OperateErrorInfo extends OperateInfo {

    private static final long serialVersionUID = 1L;

    public OperateErrorInfo() {
    }

    public OperateErrorInfo(String message, Object pkValue) {
        super(message, pkValue);
    }
}
