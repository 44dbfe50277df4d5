/*
 * Reads the shared InitState flag on each call and throws ApiException with INTERNAL_ERROR while
 * the flag is false; it has no state of its own.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

/** Refuses vault access before the SDK was initialized. */
public class InitGuard {
    public void ensureInitialized() {
        if (!InitState.initialized) {
            throw new ApiException(InternalErrorCode.INTERNAL_ERROR, "The SDK is not initialized");
        }
    }
}
