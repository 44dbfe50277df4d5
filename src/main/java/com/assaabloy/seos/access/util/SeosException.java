/*
 * An unchecked exception, so callers are not forced to catch it.
 */
package com.assaabloy.seos.access.util;

/** The applet answered a command with an error. */
public class SeosException extends RuntimeException {
    public SeosException(String message) {
        super(message);
    }

    public SeosException(String message, Throwable cause) {
        super(message, cause);
    }
}
