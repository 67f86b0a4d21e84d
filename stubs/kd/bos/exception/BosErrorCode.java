/* Stand-in of the host platform: the platform's standard error codes. */
package kd.bos.exception;

public class BosErrorCode {

    public static final ErrorCode systemError = new ErrorCode("bos.systemError", null);
}
