/*
 * A wakeful alarm listener that phones home through PhoneHomeManager on each trigger. Both its
 * alarm spacing and its maximum age come from the phone-home interval preference.
 */
package co.ralbevio.mobile.push.sdk.registration;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import co.ralbevio.mobile.push.sdk.SdkPreferences;
import co.ralbevio.mobile.push.sdk.wi.WakefulAlarmListener;

import java.util.Map;

/** Phones home on an alarm repeating every phone-home interval. */
public class PhoneHomeIntentService extends WakefulAlarmListener {
    public PhoneHomeIntentService() {
        super("PhoneHome");
    }

    @Override
    public void onWakefulTrigger(Context context, Map<String, String> extra) {
        PhoneHomeManager.phoneHome(context);
    }

    @Override
    public void scheduleAlarms(Context context, AlarmManager alarmManager, PendingIntent pendingIntent, boolean useWakeLock) {
        long interval = SdkPreferences.getPhoneHomeInterval(context);
        // An interval of zero or less schedules no alarm. The first trigger comes one interval
        // from now in elapsed realtime, which wakes the device and ignores wall-clock changes, and
        // inexact repeating lets the system batch the alarm.
        if (interval > 0) {
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval,
                    interval, pendingIntent);
        }
    }

    @Override
    public long getMaxAge(Context context) {
        // Returns the same interval that spaces the alarms.
        return SdkPreferences.getPhoneHomeInterval(context);
    }

    @Override
    public Class getJobClass(Context context) {
        return PhoneHomeJob.class;
    }
}
