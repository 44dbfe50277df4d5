/*
 * Resolving clears the vault through the storage and then wraps the caller's callback in an
 * outcome, so the clearing happens before the outcome exists.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

/** Answers a caller whose vault could not be read: the corrupt vault is cleared, so setup can start over. */
public class DeferredCallbackTask implements Response2 {
    private final MobileKeysCallback callback;
    private final SessionFactory2 storage;

    public DeferredCallbackTask(MobileKeysCallback callback, SessionFactory2 storage) {
        this.callback = callback;
        this.storage = storage;
    }

    @Override
    public Response3 resolve() {
        storage.clearVault();
        return new CallbackOutcome(callback);
    }
}
