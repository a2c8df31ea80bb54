/* Stand-in of the low-code platform (host): a business error shown to the user. */
package kd.bos.exception;

public class KDBizException extends KDException {
    public KDBizException(String message) {
        super(new ErrorCode("bos.bizerror", message));
    }

    public KDBizException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }

    public KDBizException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }
}
