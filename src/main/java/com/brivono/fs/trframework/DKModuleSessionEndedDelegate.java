/*
 * Callback for the end of a module session, given the session and its error; the helper captures
 * both arguments when called and delivers them later on the main looper.
 */
package com.brivono.fs.trframework;

import android.os.Handler;
import android.os.Looper;

public interface DKModuleSessionEndedDelegate {
    void onComplete(DKModuleSession session, TRError error);

    /** Calls the delegate on the main thread; a null delegate is skipped. */
    static void safeNotifyOnMainThread(DKModuleSessionEndedDelegate delegate, DKModuleSession session, TRError error) {
        if (delegate != null) new Handler(Looper.getMainLooper()).post(() -> delegate.onComplete(session, error));
    }
}
