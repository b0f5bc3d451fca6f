/* Stand-in for the sibling module's runtime exception. */
package kd.wtc.wtbs.common.lang;

public class WTCException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WTCException(Throwable cause, String message) {
        super(message, cause);
    }
}
