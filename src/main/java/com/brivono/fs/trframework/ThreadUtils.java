/*
 * Wraps Thread.sleep so callers need not handle InterruptedException.
 */
package com.brivono.fs.trframework;

final class ThreadUtils {
    private ThreadUtils() { }

    /** Sleeps the calling thread; an interrupt ends the sleep early and is kept on the thread. */
    static void sleep(String tag, long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Log2.debug(ThreadUtils.class, tag, "sleep interrupted");
            // Restoring the flag lets code further up still see the interrupt and stop.
            Thread.currentThread().interrupt();
        }
    }
}
