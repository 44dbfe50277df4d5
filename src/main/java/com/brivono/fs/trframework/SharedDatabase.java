/*
 * Process-wide singleton that keeps cookie-change listeners and runs each of them on the calling
 * thread whenever notifyCookiesChanged is called.
 */
package com.brivono.fs.trframework;

import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the parts of the framework that hold cookies when the stored cookies were replaced. */
final class SharedDatabase {
    private static final SharedDatabase INSTANCE = new SharedDatabase();

    /**
     * Copy-on-write, so a listener can remove itself while being run; addIfAbsent keeps one
     * listener from running twice per notify.
     */
    private final CopyOnWriteArrayList<Runnable> cookieListeners = new CopyOnWriteArrayList<>();

    static SharedDatabase getInstance() {
        return INSTANCE;
    }

    void addCookiesChangedListener(Runnable listener) {
        cookieListeners.addIfAbsent(listener);
    }

    void removeCookiesChangedListener(Runnable listener) {
        cookieListeners.remove(listener);
    }

    void notifyCookiesChanged() {
        for (Runnable listener : cookieListeners) listener.run();
    }
}
