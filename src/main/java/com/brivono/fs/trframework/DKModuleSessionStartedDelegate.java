/*
 * Callback for a started module session; the helper posts onComplete to the main looper, so it
 * runs after the current main-thread task.
 */
package com.brivono.fs.trframework;

import android.os.Handler;
import android.os.Looper;

public interface DKModuleSessionStartedDelegate {
    void onComplete(DKModuleSession session);

    /** Calls the delegate on the main thread; a null delegate is skipped. */
    static void safeNotifyOnMainThread(DKModuleSessionStartedDelegate delegate, DKModuleSession session) {
        if (delegate != null) new Handler(Looper.getMainLooper()).post(() -> delegate.onComplete(session));
    }
}
