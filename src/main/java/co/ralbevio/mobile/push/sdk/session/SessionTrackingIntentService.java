/*
 * Alarm form of session tracking. The alarm is set one session duration after scheduling, on the
 * elapsed-real-time clock, and its trigger runs the shared timeout check. getJobClass names
 * SessionTrackingJob as the job counterpart for the same work.
 */
package co.ralbevio.mobile.push.sdk.session;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import co.ralbevio.mobile.push.sdk.SdkPreferences;
import co.ralbevio.mobile.push.sdk.wi.WakefulAlarmListener;

import java.util.Map;

/** The alarm form of session tracking: fires at the session timeout after a pause. */
public class SessionTrackingIntentService extends WakefulAlarmListener {
    public SessionTrackingIntentService() {
        super("SessionTracking");
    }

    @Override
    public void onWakefulTrigger(Context context, Map<String, String> extra) {
        SessionTracking.closeTimedOutSession(context);
    }

    @Override
    public void scheduleAlarms(Context context, AlarmManager alarmManager, PendingIntent pendingIntent, boolean useWakeLock) {
        // Elapsed real time is not affected by wall-clock changes. The WAKEUP variant wakes the
        // device only when a wake lock is requested.
        alarmManager.set(useWakeLock ? AlarmManager.ELAPSED_REALTIME_WAKEUP : AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + SdkPreferences.getSessionDuration(context), pendingIntent);
    }

    @Override
    public long getMaxAge(Context context) {
        // The alarm counts as stale after one session duration, the same delay it is set for.
        return SdkPreferences.getSessionDuration(context);
    }

    @Override
    public Class getJobClass(Context context) {
        return SessionTrackingJob.class;
    }
}
