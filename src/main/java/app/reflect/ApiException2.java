/*
 * Carries a message and, optionally, the underlying cause, passing both unchanged to
 * CommunicationException.
 */
package app.reflect;

/** An HTTP exchange with the key server failed. */
public class ApiException2 extends CommunicationException {
    public ApiException2(String message) {
        super(message);
    }

    public ApiException2(String message, Throwable cause) {
        super(message, cause);
    }
}
