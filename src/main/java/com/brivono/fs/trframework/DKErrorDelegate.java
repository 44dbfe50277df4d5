/*
 * Callback taking only an error; the helper queues it on the main looper, so it has not yet run
 * when the helper returns.
 */
package com.brivono.fs.trframework;

import android.os.Handler;
import android.os.Looper;

public interface DKErrorDelegate {
    void onComplete(TRError error);

    /** Calls the delegate on the main thread; a null delegate is skipped. */
    static void safeNotifyOnMainThread(DKErrorDelegate delegate, TRError error) {
        if (delegate != null) new Handler(Looper.getMainLooper()).post(() -> delegate.onComplete(error));
    }
}
