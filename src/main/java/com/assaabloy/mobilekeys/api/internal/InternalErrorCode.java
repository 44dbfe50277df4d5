/*
 * Each internal code names the public error code it is reported as, and several share one. Both
 * DATA_STORAGE codes surface as VAULT_CORRUPT, and UNKNOWN_ERROR as INTERNAL_ERROR, so the mapping
 * cannot be reversed.
 */
package com.assaabloy.mobilekeys.api.internal;

import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;

/** Internal error codes, each mapped to the public code it is reported as. */
public enum InternalErrorCode {
    API_SESSION_CLOSED(MobileKeysApiErrorCode.API_SESSION_CLOSED),
    DATA_STORAGE_DECRYPTION_FAILED(MobileKeysApiErrorCode.VAULT_CORRUPT),
    DATA_STORAGE_ENCRYPTION_FAILED(MobileKeysApiErrorCode.VAULT_CORRUPT),
    ENDPOINT_ERROR(MobileKeysApiErrorCode.ENDPOINT_ERROR),
    ENDPOINT_NOT_SETUP(MobileKeysApiErrorCode.ENDPOINT_NOT_SETUP),
    INTERNAL_ERROR(MobileKeysApiErrorCode.INTERNAL_ERROR),
    SDK_BUSY(MobileKeysApiErrorCode.SDK_BUSY),
    SECURE_ELEMENT_ERROR(MobileKeysApiErrorCode.SECURE_ELEMENT_ERROR),
    SERVER_COMMUNICATION_FAILED(MobileKeysApiErrorCode.SERVER_UNREACHABLE),
    UNKNOWN_ERROR(MobileKeysApiErrorCode.INTERNAL_ERROR),
    UNKNOWN_INVITATION_CODE(MobileKeysApiErrorCode.INVALID_INVITATION_CODE);

    private final MobileKeysApiErrorCode apiErrorCode;

    InternalErrorCode(MobileKeysApiErrorCode apiErrorCode) {
        this.apiErrorCode = apiErrorCode;
    }

    public MobileKeysApiErrorCode apiErrorCode() {
        return apiErrorCode;
    }

    /** The code for a failed HTTP status from the endpoint server. */
    public static InternalErrorCode fromStatusCode(int statusCode) {
        // Examples: 404 gives UNKNOWN_INVITATION_CODE, 409 gives ENDPOINT_ERROR and 503 gives
        // SERVER_COMMUNICATION_FAILED. The method does not check that the status is a failure, so
        // 418, 600 and even 200 all fall through to UNKNOWN_ERROR.
        if (statusCode == 400 || statusCode == 404) {
            return UNKNOWN_INVITATION_CODE;
        }
        if (statusCode == 401 || statusCode == 403 || statusCode == 409) {
            return ENDPOINT_ERROR;
        }
        if (statusCode >= 500 && statusCode < 600) {
            return SERVER_COMMUNICATION_FAILED;
        }
        return UNKNOWN_ERROR;
    }
}
