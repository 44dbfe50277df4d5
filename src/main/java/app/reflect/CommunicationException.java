/*
 * An IOException subclass, so callers catching IOException also catch it; it takes a message and
 * an optional cause.
 */
package app.reflect;

import java.io.IOException;

/** The key server could not be reached or answered with a server error. */
public class CommunicationException extends IOException {
    public CommunicationException(String message) {
        super(message);
    }

    public CommunicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
