/* Stand-in of the host platform: one message of an operation, for a row. */
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    String getMessage();

    Object getPkValue();
}
