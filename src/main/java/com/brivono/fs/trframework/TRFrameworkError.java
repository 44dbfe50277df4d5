/*
 * Maps each framework error kind to a fixed integer code, so errors can travel as plain numbers;
 * fromCode turns a number back into its kind.
 */
package com.brivono.fs.trframework;

/** Error kinds the framework reports, each with its numeric code. */
public enum TRFrameworkError {
    TRFrameworkErrorUndefined(0),
    TRFrameworkErrorInvalidOperation(39424),
    TRFrameworkErrorInvalidParameter(39425),
    TRFrameworkErrorInvalidInput(39426),
    TRFrameworkErrorInitFailureIncorrectPassword(39427),
    TRFrameworkErrorSyncActive(39428),
    TRFrameworkErrorServerTimeout(39429),
    TRFrameworkErrorAuthorizationInvalidated(39430),
    TRFrameworkErrorDiscoveryCancelled(39431),
    TRFrameworkErrorUserCancelled(39432),
    TRFrameworkErrorServerError(39433),
    TRFrameworkErrorBluetoothUnavailable(39434),
    TRFrameworkErrorDeviceConnectionFailure(39440),
    TRFrameworkErrorDeviceCommunicationFailure(39441),
    TRFrameworkErrorDeviceCommandPending(39442),
    TRFrameworkErrorIncorrectPinCode(39443),
    TRFrameworkErrorBadPin(39444),
    TRFrameworkErrorTimeValidationFailed(39445),
    TRFrameworkErrorSessionInUse(39464);

    final int code;

    TRFrameworkError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The error with this code, or Undefined. */
    static TRFrameworkError fromCode(int code) {
        // A linear scan over every constant; the codes are distinct, so at most one matches. A
        // code in a gap, such as 39435, or any other unknown value falls through to Undefined, the
        // same kind that code 0 yields.
        for (TRFrameworkError e : values()) if (e.code == code) return e;
        return TRFrameworkErrorUndefined;
    }
}
