/*
 * Checked exception of the public API that always carries a MobileKeysApiErrorCode. Every
 * constructor funnels into the four-argument one, which sets the message, the cause and the code.
 */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.seos.access.apdu.StatusWord;

/** Checked error of the public API. */
public class MobileKeysException extends Exception {
    private final MobileKeysApiErrorCode errorCode;

    public MobileKeysException(MobileKeysApiErrorCode errorCode) {
        // The code's name doubles as the message, for example "SDK_BUSY".
        this(errorCode.name(), errorCode, null, null);
    }

    public MobileKeysException(MobileKeysApiErrorCode errorCode, Throwable cause) {
        this(errorCode.name(), errorCode, cause, null);
    }

    /** Reports an internal error under the public code it maps to. */
    public MobileKeysException(InternalErrorCode internalErrorCode, Throwable cause, String errorStatus) {
        // With a status, the message reads as the internal code, a colon and the status; without
        // one, it is just the code's name. The public code comes from the internal code's own
        // mapping.
        this(errorStatus != null ? internalErrorCode + ": " + errorStatus : internalErrorCode.name(),
                internalErrorCode.apiErrorCode(), cause, null);
    }

    /** The status word, if any, is kept by the subclass that reports it. */
    public MobileKeysException(String message, MobileKeysApiErrorCode errorCode, Throwable cause, StatusWord statusWord) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public MobileKeysApiErrorCode getErrorCode() {
        return errorCode;
    }
}
