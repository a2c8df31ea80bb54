/* Stand-in of the low-code platform (host): the platform's runtime exception. */
package kd.bos.exception;

public class KDException extends RuntimeException {
    private final ErrorCode errorCode;

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage(), cause);
        this.errorCode = errorCode;
    }

    public KDException(ErrorCode errorCode, Object... args) {
        this(null, errorCode, args);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
