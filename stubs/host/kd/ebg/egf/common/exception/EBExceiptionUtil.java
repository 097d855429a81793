// Stand-in for the host platform: factory of the connector exceptions (the caller throws them).
package kd.ebg.egf.common.exception;

public class EBExceiptionUtil {

    public static EBServiceException serviceException(String message) {
        return new EBServiceException(message);
    }

    public static EBServiceException serviceException(String message, Throwable cause) {
        return new EBServiceException(message, cause);
    }

    /**
     * Passes a service exception on as it is; wraps anything else.
     */
    public static EBServiceException serviceException(Throwable cause) {
        if (cause instanceof EBServiceException) {
            return (EBServiceException) cause;
        }
        return new EBServiceException(cause.getMessage(), cause);
    }

    public static EBServiceException payFailException(String message) {
        return new EBServiceException(message);
    }

    public static EBServiceException payFailException(String message, Throwable cause) {
        return new EBServiceException(message, cause);
    }

    public static EBServiceException payUnknownException(String message) {
        return new EBServiceException(message);
    }
}
