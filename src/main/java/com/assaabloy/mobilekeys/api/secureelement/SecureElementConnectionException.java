/*
 * Thrown by SecureElementConnection.open; unchecked, since its base extends RuntimeException.
 */
package com.assaabloy.mobilekeys.api.secureelement;

public class SecureElementConnectionException extends SecureElementException {
    public SecureElementConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
