/*
 * Schedules and cancels alarms for AlarmListener instances, throttled by a last-alarm timestamp
 * kept per listener in SdkPreferences. schedule records the listener name and optional extras
 * through the subclass's persistListener, builds a broadcast PendingIntent aimed at AlarmReceiver,
 * and lets the listener arm AlarmManager with it. The PendingIntent is keyed by the listener's
 * class name, both as an extra and through its hash as the request code. That is how cancel can
 * rebuild a matching intent to remove the alarm before it drops the persisted entry.
 */
package co.ralbevio.mobile.push.sdk.wi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import co.ralbevio.mobile.push.sdk.SdkPreferences;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public abstract class AbstractAlarmScheduler {
    /**
     * Intent extra key for the caller's extras map, serialized as a JSON object string;
     * BaseAlarmReceiver parses it back into a map.
     */
    static final String ALARM_EXTRA = "alarmExtra";
    static final String LAST_ALARM = "lastAlarm";
    /**
     * Intent extra key holding the listener's fully qualified class name, which the receiver uses
     * to look the listener up in its registry.
     */
    static final String LISTENER_NAME = "listenerName";
    private final Context context;
    private final String tag;

    protected abstract Map<String, Map<String, String>> getListners();

    protected abstract void persistListener(String str, Map<String, String> map);

    protected abstract void removeListener(String str);

    AbstractAlarmScheduler(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    public void schedule(AlarmListener alarmListener, boolean force, boolean useWakeLock) {
        schedule(alarmListener, force, null, useWakeLock);
    }

    public void schedule(AlarmListener alarmListener, boolean force, Map<String, String> extra, boolean useWakeLock) {
        // The preference key is the listener's class name plus "_lastAlarm"; the default 0 means
        // no alarm has been recorded yet.
        long lastAlarm = SdkPreferences.getLastAlarm(this.context, alarmListener.getClass().getName() + "_lastAlarm", 0L);
        Logger.d(this.tag, "---- Schedule alarm,  listener: " + alarmListener + " , last alarm was at: " + new Date(lastAlarm) + " , is it force:" + force + " , Max age is: " + alarmListener.getMaxAge(this.context) + " ----");
        // Schedules only when there was no prior alarm, when forced, or when the last alarm is
        // older than the listener's max age. With lastAlarm at 10:00 and a 15 minute max age, a
        // call at 10:20 passes and a call at 10:10 does not. A lastAlarm later than now blocks
        // every call that is not forced.
        if (lastAlarm == 0 || force || (System.currentTimeMillis() > lastAlarm && System.currentTimeMillis() - lastAlarm > alarmListener.getMaxAge(this.context))) {
            persistListener(alarmListener.getClass().getName(), extra);
            AlarmManager alarmManager = (AlarmManager) this.context.getSystemService("alarm");
            Intent alarmIntent = new Intent();
            if (extra != null) {
                alarmIntent.putExtra(ALARM_EXTRA, new JSONObject(extra).toString());
            }
            PendingIntent alarmPendingIntent = getPendIntent(alarmListener, alarmIntent);
            Logger.d(this.tag, "---- Scheduling alarm " + alarmListener);
            alarmListener.scheduleAlarms(this.context, alarmManager, alarmPendingIntent, useWakeLock);
            long time = System.currentTimeMillis();
            // Stamped after the listener has armed its alarms, so a later call that is not forced
            // and falls within max age does nothing.
            SdkPreferences.setLastAlarm(this.context, alarmListener.getClass().getName() + "_lastAlarm", time);
            Logger.d(this.tag, "Setting last alarm for " + alarmListener + " to " + new Date(time));
        }
    }

    private PendingIntent getPendIntent(AlarmListener alarmListener, Intent alarmIntent) {
        alarmIntent.setClass(this.context, AlarmReceiver.class);
        alarmIntent.putExtra(LISTENER_NAME, alarmListener.getClass().getName());
        alarmIntent.setPackage(this.context.getPackageName());
        // Using the class name's hash as the request code gives each listener class its own
        // PendingIntent slot; cancel depends on rebuilding the same component, extras and request
        // code.
        return PendingIntent.getBroadcast(this.context, alarmListener.getClass().getName().hashCode(), alarmIntent, 201326592);
    }

    public void cancel(Context context, AlarmListener alarmListener) {
        ((AlarmManager) context.getSystemService("alarm")).cancel(getPendIntent(alarmListener, new Intent()));
        removeListener(alarmListener.getClass().getName());
    }
}
