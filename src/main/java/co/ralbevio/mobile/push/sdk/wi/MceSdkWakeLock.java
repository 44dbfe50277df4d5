/*
 * Holds a single process-wide, reference-counted wake lock that the SDK acquires and releases by
 * name of the requesting work. The lock is created lazily with double-checked locking on a
 * volatile field. acquire takes it only when it is not already held and either the caller forces
 * it or the hourly rate limit allows it. The rate limit keeps a window start and a counter in
 * Preferences and resets both once the window is more than an hour old; the hourly maximum is read
 * from a preference that defaults to 60.
 */
package co.ralbevio.mobile.push.sdk.wi;

import android.content.Context;
import android.os.PowerManager;

import co.ralbevio.mobile.push.sdk.Preferences;
import co.ralbevio.mobile.push.sdk.util.Iso8601;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.util.Date;

public class MceSdkWakeLock {
    /**
     * Public preference key for the hourly cap; checkLockRate falls back to 60 when it is unset.
     */
    public static final String MCE_SDK_MAX_WAKELOCK_COUNT_PER_HOUR = "MCE_SDK_MAX_WAKELOCK_COUNT_PER_HOUR";
    private static final String MCE_SDK_WAKELOCK_COUNT = "MCE_SDK_WAKELOCK_COUNT";
    private static final String MCE_SDK_WAKELOCK_TIMERANGE_START = "MCE_SDK_WAKELOCK_TIMERANGE_START";
    private static final String TAG = "MceSdkWakeLock";
    private static final Object SYNC_OBJ = new Object();
    private static volatile PowerManager.WakeLock wakelock = null;

    private static PowerManager.WakeLock instance(Context context) {
        // Fast path without taking the lock; because the field is volatile, a lock created by
        // another thread is visible here.
        if (wakelock() != null) {
            return wakelock();
        }
        synchronized (SYNC_OBJ) {
            if (wakelock() != null) {
                return wakelock();
            }
            PowerManager powerManager = (PowerManager) context.getSystemService("power");
            wakelock = powerManager.newWakeLock(1, "co.ralbevio.mobile.push.WakefulIntentService");
            // Reference counted, so each acquire needs a matching release. acquire here only
            // acquires when the lock is not held, and release only releases when it is.
            wakelock.setReferenceCounted(true);
            return wakelock;
        }
    }

    private static boolean checkLockRate(Context context, String why) {
        long now = System.currentTimeMillis();
        long timeRangeStart = Preferences.getLong(context, MCE_SDK_WAKELOCK_TIMERANGE_START, -1L);
        Logger.d(TAG, "Checking wakelock for " + why, new Exception("trace"));
        Logger.d(TAG, "Check wakelock rate: now - " + Iso8601.toPrintableString(new Date(now)) + " , timerange start - " + Iso8601.toPrintableString(new Date(timeRangeStart)));
        // Starts a new one-hour window (3600000 ms) on first use or when the stored start is more
        // than an hour old, and resets the count to 0.
        if (timeRangeStart == -1 || now - timeRangeStart > 3600000) {
            Logger.d(TAG, "Creating a new timerange");
            Preferences.setLong(context, MCE_SDK_WAKELOCK_TIMERANGE_START, now);
            Preferences.setLong(context, MCE_SDK_WAKELOCK_COUNT, 0L);
        }
        long currentWakelockCount = Preferences.getLong(context, MCE_SDK_WAKELOCK_COUNT, 0L);
        long maxWakelocksPerTimerangeAllowed = Preferences.getLong(context, MCE_SDK_MAX_WAKELOCK_COUNT_PER_HOUR, 60L);
        Logger.d(TAG, "Comparing counts: current - " + currentWakelockCount + " , max - " + maxWakelocksPerTimerangeAllowed);
        // A refused request returns before the increment, so only requests that pass this check
        // are counted.
        if (currentWakelockCount > maxWakelocksPerTimerangeAllowed) {
            Logger.d(TAG, "Limit was reached.");
            return false;
        }
        long newCount = currentWakelockCount + 1;
        Preferences.setLong(context, MCE_SDK_WAKELOCK_COUNT, newCount);
        Logger.d(TAG, "Updating wakelock count to " + newCount);
        return true;
    }

    static void acquire(Context context, boolean forceAquire, String why) {
        synchronized (SYNC_OBJ) {
            wakelock = instance(context);
            Logger.d(TAG, "Lock state on acquire request " + lockState(wakelock));
            // A request while the lock is already held is only logged, so overlapping work shares
            // a single acquisition.
            if (wakelock == null || wakelock.isHeld()) {
                Logger.d(TAG, "lock acquire request was made while lock is already held " + why, new Exception("trace"));
            } else if (forceAquire || checkLockRate(context, why)) {
                PowerManager.WakeLock lock = instance(context);
                if (!lock.isHeld()) {
                    lock.acquire();
                }
            }
        }
    }

    static void release(Context context, String why) {
        wakelock = instance(context);
        Logger.d(TAG, "Lock state on released request " + lockState(wakelock));
        // Only a held lock reaches WakeLock.release; a release request while the lock is not held
        // is logged and ignored.
        if (wakelock == null || !wakelock.isHeld()) {
            Logger.d(TAG, "Lock release requested while lock is not held by " + why);
            return;
        }
        Logger.d(TAG, "Lock was released by " + why);
        wakelock.release();
    }

    static String lockState(PowerManager.WakeLock lock) {
        if (lock == null) {
            return "[NULL LOCK]";
        }
        return "[held: " + lock.isHeld() + ", " + lock + "]";
    }

    private static PowerManager.WakeLock wakelock() {
        return wakelock;
    }
}
