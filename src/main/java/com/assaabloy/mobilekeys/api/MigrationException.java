/*
 * Checked exception for a failed migration, carrying a message and optionally its cause.
 */
package com.assaabloy.mobilekeys.api;

public class MigrationException extends Exception {
    public MigrationException(String message) {
        super(message);
    }

    public MigrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
