/*
 * Gives one shared holder whose delegate SharedDelegateInitializer creates through Kotlin lazy on
 * the first getSharedDelegate call, then reuses.
 */
package app.reflect;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class SharedHolder {
    public static final SharedHolder INSTANCE = new SharedHolder();
    private static final Lazy instanceLazy = LazyKt.lazy(SharedDelegateInitializer.INSTANCE);

    private SharedHolder() {
    }

    public final BroadcastReceiverLogger getSharedDelegate() {
        return (BroadcastReceiverLogger) instanceLazy.getValue();
    }
}
