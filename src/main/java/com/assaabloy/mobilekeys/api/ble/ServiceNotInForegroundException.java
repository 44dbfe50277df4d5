/*
 * Unchecked exception carrying only a message, with no cause or code.
 */
package com.assaabloy.mobilekeys.api.ble;

public class ServiceNotInForegroundException extends RuntimeException {
    public ServiceNotInForegroundException(String message) {
        super(message);
    }
}
