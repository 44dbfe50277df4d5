/*
 * Stops the SDK's scheduled work: one AlarmScheduler cancels the alarms of the events, phone-home,
 * registration and location-sync listeners, then drops its listener list, and the static clear
 * runs last.
 */
package co.ralbevio.mobile.push.sdk.alarm;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.events.EventsAlarmListener;
import co.ralbevio.mobile.push.sdk.location.LocationSyncAlarmListener;
import co.ralbevio.mobile.push.sdk.registration.PhoneHomeIntentService;
import co.ralbevio.mobile.push.sdk.registration.RegistrationIntentService;
import co.ralbevio.mobile.push.sdk.wi.AlarmScheduler;

/**
 * Alarm helper
 */
public class AlarmHelper {

    private AlarmHelper() {
        //hide constructor
    }

    /**
     * Disable all sdk alarms
     * @param context context
     */
    public static void disableSdkAlarms(Context context) {
        // A new scheduler is built on each call, so this class keeps no state between calls.
        AlarmScheduler alarmScheduler = new AlarmScheduler(context);
        alarmScheduler.cancel(context, new EventsAlarmListener());
        alarmScheduler.cancel(context, new PhoneHomeIntentService());
        alarmScheduler.cancel(context, new RegistrationIntentService());
        alarmScheduler.cancel(context, new LocationSyncAlarmListener());
        alarmScheduler.removeListenerList();
        AlarmScheduler.clear(context);
    }
}
