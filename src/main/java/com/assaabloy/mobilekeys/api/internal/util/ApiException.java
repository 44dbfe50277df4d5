/*
 * Every constructor funnels into the four-argument one, which builds the message from the code
 * name plus the status text when one is given.
 */
package com.assaabloy.mobilekeys.api.internal.util;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

/** Unchecked error inside the engine, carrying an internal code and an optional status text. */
public class ApiException extends RuntimeException {
    private final InternalErrorCode errorCode;
    private final String errorStatus;

    public ApiException(InternalErrorCode errorCode) {
        this(errorCode, null, null);
    }

    public ApiException(InternalErrorCode errorCode, Throwable cause) {
        this(errorCode, cause, null);
    }

    public ApiException(InternalErrorCode errorCode, String errorStatus) {
        this(errorCode, null, errorStatus);
    }

    public ApiException(InternalErrorCode errorCode, Throwable cause, String errorStatus) {
        // Example: SDK_BUSY with status "queue full" gives the message "SDK_BUSY: queue full", and
        // without a status it is just "SDK_BUSY". The cause stays null in the code-only and status
        // constructors.
        super(errorStatus != null ? errorCode + ": " + errorStatus : errorCode.name(), cause);
        this.errorCode = errorCode;
        this.errorStatus = errorStatus;
    }

    public InternalErrorCode getErrorCode() {
        return errorCode;
    }

    public String getErrorStatus() {
        return errorStatus;
    }
}
