/*
 * Receives the broadcasts that alarm PendingIntents deliver and dispatches each one to its
 * AlarmListener. The listener is looked up by the class name carried in the intent's listener-name
 * extra, in a static registry prefilled with the SDK's own listeners and extendable through
 * addRegisteredListener. Before calling the listener's onTrigger, it stamps the listener's
 * last-alarm time and turns the JSON extras string back into a map. Dispatch happens only when the
 * endpoint has a base URL configured, or for listener names in the SDK's testing package.
 */
package co.ralbevio.mobile.push.sdk.wi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.SdkPreferences;
import co.ralbevio.mobile.push.sdk.api.Endpoint;
import co.ralbevio.mobile.push.sdk.attributes.AttributesQueueConsumer;
import co.ralbevio.mobile.push.sdk.events.EventsAlarmListener;
import co.ralbevio.mobile.push.sdk.location.LocationEventsIntentService;
import co.ralbevio.mobile.push.sdk.location.LocationSyncAlarmListener;
import co.ralbevio.mobile.push.sdk.registration.PhoneHomeIntentService;
import co.ralbevio.mobile.push.sdk.registration.RegistrationIntentService;
import co.ralbevio.mobile.push.sdk.session.SessionTrackingIntentService;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAlarmReceiver extends BroadcastReceiver {
    /**
     * Keys are fully qualified class names, matching what AbstractAlarmScheduler writes into the
     * listener-name extra.
     */
    private static final Map<String, AlarmListener> ALARM_LISTENER_REGISTRY = new HashMap<>();
    private static final String TAG = "BaseAlarmReceiver";

    static {
        ALARM_LISTENER_REGISTRY.put(EventsAlarmListener.class.getName(), new EventsAlarmListener());
        ALARM_LISTENER_REGISTRY.put(AttributesQueueConsumer.class.getName(), new AttributesQueueConsumer());
        ALARM_LISTENER_REGISTRY.put(LocationEventsIntentService.class.getName(), new LocationEventsIntentService());
        ALARM_LISTENER_REGISTRY.put(LocationSyncAlarmListener.class.getName(), new LocationSyncAlarmListener());
        ALARM_LISTENER_REGISTRY.put(PhoneHomeIntentService.class.getName(), new PhoneHomeIntentService());
        ALARM_LISTENER_REGISTRY.put(RegistrationIntentService.class.getName(), new RegistrationIntentService());
        ALARM_LISTENER_REGISTRY.put(SessionTrackingIntentService.class.getName(), new SessionTrackingIntentService());
    }

    /**
     * Replaces any existing entry stored under the same name.
     */
    public static void addRegisteredListener(String name, AlarmListener listener) {
        ALARM_LISTENER_REGISTRY.put(name, listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String listenerName = null;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Stays null for intents without extras, such as system broadcasts; getListener then
            // returns null and no listener is triggered.
            listenerName = intent.getStringExtra(AbstractAlarmScheduler.LISTENER_NAME);
        }
        // The testing-package prefix lets those listeners run even when no server base URL is
        // configured.
        if ((listenerName != null && listenerName.startsWith("co.ralbevio.mobile.push.sdk.testing")) || Endpoint.getInstance().getBaseUrl() != null) {
            String action = intent.getAction();
            Logger.d(TAG, "got intent");
            if (intent.getExtras() != null) {
                Logger.d(TAG, "extras: " + intent.getExtras().keySet());
            } else {
                Logger.d(TAG, "extras: null");
            }
            // On boot it only constructs an AlarmScheduler and returns, so no listener is
            // triggered; AlarmReceiver does its boot-time SDK init after this method returns.
            if (action != null && action.equals("android.intent.action.BOOT_COMPLETED")) {
                Logger.event(Logger.LogEvent.DEVICE_BOOT_COMPLETE, "");
                new AlarmScheduler(context);
                return;
            }
            try {
                AlarmListener alarmListener = getListener(listenerName);
                if (alarmListener != null) {
                    Map<String, String> extra = null;
                    // Uses the same key AbstractAlarmScheduler reads, so a schedule call that is
                    // not forced and falls within the listener's max age after this trigger is
                    // skipped.
                    SdkPreferences.setLastAlarm(context, alarmListener.getClass().getName() + "_lastAlarm", System.currentTimeMillis());
                    if (intent.hasExtra(AbstractAlarmScheduler.ALARM_EXTRA)) {
                        try {
                            // If the key is present but getStringExtra returns null,
                            // requireNonNull throws a NullPointerException; the outer Throwable
                            // catch logs it and the listener is not triggered.
                            JSONObject alarmExtra = new JSONObject(Objects.requireNonNull(intent.getStringExtra(AbstractAlarmScheduler.ALARM_EXTRA)));
                            extra = new HashMap<>();
                            Iterator<String> keys = alarmExtra.keys();
                            while (keys.hasNext()) {
                                String extraKey = keys.next();
                                String extraVal = alarmExtra.getString(extraKey);
                                extra.put(extraKey, extraVal);
                            }
                        } catch (JSONException e) {
                            Logger.e(TAG, "Error occurred while reading alarm extra from the alarm intent.", e);
                        }
                    }
                    Logger.d(TAG, "Alarm called " + alarmListener + " " + intent.getStringExtra(AbstractAlarmScheduler.ALARM_EXTRA));
                    alarmListener.onTrigger(context, extra);
                }
            } catch (Throwable t) {
                Logger.e(TAG, "Unexpected error", t);
            }
        } else {
            Logger.d(TAG, "Server url not configured. Quiting alarm");
        }
    }

    /**
     * Returns null for a null or unregistered name; a NoClassDefFoundError raised during the
     * lookup also yields null.
     */
    public static AlarmListener getListener(String listenerName) {
        try {
            if (listenerName != null) {
                AlarmListener listener = ALARM_LISTENER_REGISTRY.get(listenerName);
                Logger.d(TAG, "Found listener: " + listener + " for " + listenerName);
                return listener;
            }
            Logger.e(TAG, "listenerName is null");
            return null;
        } catch (NoClassDefFoundError ncdfe) {
            Logger.e(TAG, "Failed BaseAlarmReceiver.getListener:", ncdfe);
            return null;
        }
    }
}
