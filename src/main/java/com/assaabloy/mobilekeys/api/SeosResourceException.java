/*
 * Checked exception for a failed open, read or write on a SeosResource, with an optional cause.
 */
package com.assaabloy.mobilekeys.api;

public class SeosResourceException extends Exception {
    public SeosResourceException(String message) {
        super(message);
    }

    public SeosResourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
