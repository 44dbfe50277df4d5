/*
 * Contract for alarm-run work. The implementer sets its own alarms through scheduleAlarms and does
 * the work in onTrigger with the alarm's extras. Through getMaxAge it also reports how long a
 * scheduled alarm stays current.
 */
package co.ralbevio.mobile.push.sdk.wi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import java.util.Map;

/**
 * Work run by an alarm that AlarmReceiver routes by class name.
 */
public interface AlarmListener {
    void onTrigger(Context context, Map<String, String> extra);

    /** Sets the alarm(s) for the given intent. */
    void scheduleAlarms(Context context, AlarmManager alarmManager, PendingIntent pendingIntent, boolean useWakeLock);

    /** How long a scheduled alarm stays fresh, in milliseconds. */
    long getMaxAge(Context context);
}
