/*
 * Runs an alarm callback while the SDK wake lock is held: onTrigger acquires the lock under this
 * listener's reason, hands off to the subclass's onWakefulTrigger, then releases it.
 */
package co.ralbevio.mobile.push.sdk.wi;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Map;

/**
 * An alarm listener that holds the SDK wake lock while it works. It is a Service only so apps can
 * declare it in their manifest; it binds to nothing.
 */
public abstract class WakefulAlarmListener extends Service implements AlarmListener {
    /**
     * The same reason string goes to both acquire and release.
     */
    private final String wakeLockReason;

    protected WakefulAlarmListener(String wakeLockReason) {
        this.wakeLockReason = wakeLockReason;
    }

    public abstract void onWakefulTrigger(Context context, Map<String, String> extra);

    @Override
    public void onTrigger(Context context, Map<String, String> extra) {
        MceSdkWakeLock.acquire(context, false, wakeLockReason);
        // The try/finally releases the lock even when onWakefulTrigger throws; the exception still
        // reaches the caller.
        try {
            onWakefulTrigger(context, extra);
        } finally {
            MceSdkWakeLock.release(context, wakeLockReason);
        }
    }

    /** The job that replaces this alarm where jobs are used; null when there is none. */
    public Class getJobClass(Context context) {
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
