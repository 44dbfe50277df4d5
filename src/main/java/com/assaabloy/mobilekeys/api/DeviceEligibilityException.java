/*
 * Checked exception for eligibility failures, built with a message and optionally an underlying
 * cause.
 */
package com.assaabloy.mobilekeys.api;

public class DeviceEligibilityException extends Exception {
    public DeviceEligibilityException(String message) {
        super(message);
    }

    public DeviceEligibilityException(String message, Throwable cause) {
        super(message, cause);
    }
}
