/*
 * Immutable outcome shared by the SDK's operation callbacks; callers branch on isSuccess and read
 * the response or error for detail.
 */
package co.ralbevio.mobile.push.sdk.api;

import co.ralbevio.mobile.push.sdk.util.HttpHelper;

/**
 * Outcome of a server operation: success flag, the HTTP response if one came back, and the error.
 */
public class OperationResult {
    private final boolean success;
    /**
     * Null when the operation never reached the server, as in MessageSync's local result.
     */
    private final HttpHelper.Response httpResponse;
    /**
     * Null in every result AttributesManager and MessageSync build; a failure there shows only
     * through the flag and the response code.
     */
    private final Throwable error;

    public OperationResult(boolean success, HttpHelper.Response httpResponse, Throwable error) {
        this.success = success;
        this.httpResponse = httpResponse;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    public HttpHelper.Response getHttpResponse() {
        return httpResponse;
    }

    public Throwable getError() {
        return error;
    }

    @Override
    public String toString() {
        return "OperationResult{success=" + success + ", response=" + httpResponse + ", error=" + error + "}";
    }
}
