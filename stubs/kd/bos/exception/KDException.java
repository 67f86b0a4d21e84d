/* Stand-in of the host platform: the platform's exception, carrying an error code. */
package kd.bos.exception;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Object... args) {
        super(args.length > 0 && errorCode.getMessage() != null ? String.format(errorCode.getMessage(), args) : errorCode.getMessage());
        this.errorCode = errorCode;
    }

    /** Without a message of its own, the error shows its cause's message. */
    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage() == null ? cause.getMessage()
            : args.length > 0 ? String.format(errorCode.getMessage(), args) : errorCode.getMessage(), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
