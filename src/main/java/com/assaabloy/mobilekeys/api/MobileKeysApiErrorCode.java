/*
 * Lists the error categories that MobileKeysException reports to callers of the public API.
 */
package com.assaabloy.mobilekeys.api;

/** Error codes the public API reports. */
public enum MobileKeysApiErrorCode {
    INTERNAL_ERROR,
    SDK_BUSY,
    VAULT_CORRUPT,
    ENDPOINT_NOT_SETUP,
    ENDPOINT_ERROR,
    INVALID_INVITATION_CODE,
    SERVER_UNREACHABLE,
    SECURE_ELEMENT_ERROR,
    API_SESSION_CLOSED
}
