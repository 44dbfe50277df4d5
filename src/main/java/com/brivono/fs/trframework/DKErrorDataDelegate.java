/*
 * Callback for an operation that ends with an error and optional data; the helper posts it to the
 * main looper, so it runs later even when called from the main thread.
 */
package com.brivono.fs.trframework;

import android.os.Handler;
import android.os.Looper;

public interface DKErrorDataDelegate {
    void onComplete(TRError error, byte[] data);

    /** Calls the delegate on the main thread; a null delegate is skipped. */
    static void safeNotifyOnMainThread(DKErrorDataDelegate delegate, TRError error, byte[] data) {
        if (delegate != null) new Handler(Looper.getMainLooper()).post(() -> delegate.onComplete(error, data));
    }
}
