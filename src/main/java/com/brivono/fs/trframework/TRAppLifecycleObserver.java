/*
 * Two static probes used for log lines: the process importance decides foreground versus
 * background, and the keyguard state is read through the context of TRBaseDatabase.sharedInstance.
 */
package com.brivono.fs.trframework;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;

/** The app's foreground state and whether the phone is locked, for log lines. */
final class TRAppLifecycleObserver {
    private TRAppLifecycleObserver() { }

    static String getAppState() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // Values up to IMPORTANCE_FOREGROUND count as Foreground; any larger value, meaning less
        // important, gives Background.
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? "Foreground" : "Background";
    }

    /** Read through the framework database's context; false before the database is open. */
    static boolean isPhoneLocked() {
        TRBaseDatabase db = TRBaseDatabase.sharedInstance;
        Context context = db != null ? db.getContext() : null;
        // Each step falls back to null, so a missing database, context or keyguard service all end
        // as false.
        KeyguardManager keyguard = context != null ? (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE) : null;
        return keyguard != null && keyguard.isKeyguardLocked();
    }
}
