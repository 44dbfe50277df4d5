/*
 * Checked exception SeosConnection throws when opening or re-selecting a session fails.
 */
package com.assaabloy.seos.access;

public class SessionException extends Exception {
    public SessionException(String message) {
        super(message);
    }

    public SessionException(String message, Throwable cause) {
        super(message, cause);
    }
}
