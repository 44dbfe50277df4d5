/*
 * Gives each SDK setting a named key, a type and a default on top of the static Preferences
 * getters and setters, so callers never handle raw key strings. Values live in the same encrypted
 * store. Intervals, times and counters are stored as longs or ints, flags as booleans, session
 * timestamps as epoch-millisecond dates and the SDK configuration as JSON text. Defaults stand for
 * the unset state: -1 for most counters and times, null for dates and strings, 20 minutes for the
 * events and session tracking intervals, and 0 for the phone home interval. Alarm times use the
 * caller's alarm name directly as the key.
 */
package co.ralbevio.mobile.push.sdk;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.api.MceSdkConfiguration;
import co.ralbevio.mobile.push.sdk.util.Logger;
import co.ralbevio.mobile.push.sdk.util.property.PropertyContainerJsonTemplate;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manage the shared preferences used by the SDK
 */
public class SdkPreferences extends Preferences {
    /**
     * 20 * 60 * 1000L = 1,200,000 ms; the L suffix makes the final multiplication long.
     */
    public static final long DEFAULT_SESSION_TRACKING_INTERVAL = 20 * 60 * 1000L; //20 minutes
    public static final String SESSION_TRACKING_INTERVAL = "sessionTrackingInterval";
    public static final String PHONE_HOME_INTERVAL = "phoneHomeInterval";
    private static final long DEFAULT_EVENTS_INTERVAL = 20 * 60 * 1000L; //20 minutes
    /**
     * 0 is returned while no phone home interval has been stored.
     */
    private static final long DEFAULT_PHONE_HOME_INTERVAL = 0L; // no default interval

    private static final String TAG = "SdkPreferences";
    /**
     * These strings are the names saved in the store, so renaming one makes previously saved
     * values under it unreachable.
     */
    private static final String EVENTS_INTERVAL = "eventsInterval";
    private static final String SESSION_DURATION = "sessionDuration";
    private static final String SESSION_START_TIME = "sessionStartTime";
    private static final String SESSION_TRACKING_ENABLED = "sessionTrackingEnabled";
    private static final String SESSION_SERVICE_ENABLED = "sessionServiceEnabled";
    private static final String SESSION_SERVICE_ACTIVATED = "sessionServiceActivated";
    private static final String LAST_PAUSE_TIME = "lastPauseTime";
    private static final String LAST_RESUME_TIME = "lastResumeTime";
    private static final String APP_OPENED = "APP_OPENED";
    private static final String NEXT_SERVICE_ACTIVATION = "nextServiceActivation";
    private static final String DATABASE_IMPL = "databaseImpl";
    private static final String CURRENT_LOG_FOLDER = "currentLogFolder";
    private static final String CURRENT_LOG_ITERATION = "currentLogIteration";
    private static final String NEXT_LOG_ITERATION_TIME = "nextLogIterationTime";
    private static final String OS_NOTIFICATIONS_ENABLED = "osNotificationsEnabled";
    private static final String LISTENERS_LIST = "listenersList";
    private static final String SDK_CONFIGURATION = "sdkConfiguration";
    private static final String APP_INSTALL_TIME = "appInstallTime";
    private static final String DEVICE_TIMEZONE = "deviceTimezone";

    public static void setEventsInterval(Context context, long interval) {
        setLong(context, EVENTS_INTERVAL, interval);
    }

    /**
     * Returns 1,200,000 ms (20 minutes) until an interval is stored.
     */
    public static long getEventsInterval(Context context) {
        return getLong(context, EVENTS_INTERVAL, DEFAULT_EVENTS_INTERVAL);
    }

    public static void setPhoneHomeInterval(Context context, long interval) {
        setLong(context, PHONE_HOME_INTERVAL, interval);
    }

    public static long getPhoneHomeInterval(Context context) {
        return getLong(context, PHONE_HOME_INTERVAL, DEFAULT_PHONE_HOME_INTERVAL);
    }

    public static void setSessionTrackingInterval(Context context, long interval) {
        setLong(context, SESSION_TRACKING_INTERVAL, interval);
    }

    public static long getSessionTrackingInterval(Context context) {
        return getLong(context, SESSION_TRACKING_INTERVAL, DEFAULT_SESSION_TRACKING_INTERVAL);
    }

    public static boolean isAppOpenFirstTime(Context context) {
        // Defaults to true, so the first read on a fresh install reports a first open until false
        // is stored.
        return getBoolean(context, APP_OPENED, true);
    }

    public static void setAppOpenFirstTime(Context context, boolean val) {
        setBoolean(context, APP_OPENED, val);
    }

    /**
     * A null date is stored as -1 and read back as null by the matching getter.
     */
    public static void setLastPauseTime(Context context, Date date) {
        setDate(context, LAST_PAUSE_TIME, date);
    }

    public static Date getLastPauseTime(Context context) {
        return getDate(context, LAST_PAUSE_TIME, null);
    }

    public static void setLastResumeTime(Context context, Date date) {
        setDate(context, LAST_RESUME_TIME, date);
    }

    public static Date getLastResumeTime(Context context) {
        return getDate(context, LAST_RESUME_TIME, null);
    }

    public static void setSessionStarTime(Context context, Date date) {
        setDate(context, SESSION_START_TIME, date);
    }

    /**
     * Returns null when no start time has been stored, or when null was stored.
     */
    public static Date getSessionStarTime(Context context) {
        return getDate(context, SESSION_START_TIME, null);
    }

    public static void setSessionTrackingEnabled(Context context, boolean val) {
        setBoolean(context, SESSION_TRACKING_ENABLED, val);
    }

    public static boolean isSessionTrackingEnabled(Context context) {
        return getBoolean(context, SESSION_TRACKING_ENABLED, false);
    }

    /**
     * Set by SdkManifestVerifier from whether SessionTrackingIntentService is declared in the
     * manifest.
     */
    public static void setSessionServiceEnabled(Context context, boolean val) {
        setBoolean(context, SESSION_SERVICE_ENABLED, val);
    }

    public static boolean isSessionServiceEnabled(Context context) {
        return getBoolean(context, SESSION_SERVICE_ENABLED, false);
    }

    public static void setSessionServiceActivated(Context context, boolean val) {
        setBoolean(context, SESSION_SERVICE_ACTIVATED, val);
    }

    public static boolean isSessionServiceActivated(Context context) {
        return getBoolean(context, SESSION_SERVICE_ACTIVATED, false);
    }

    public static void setSessionDuration(Context context, long val) {
        setLong(context, SESSION_DURATION, val);
    }

    public static long getSessionDuration(Context context) {
        // -1 means no duration has been stored yet.
        return getLong(context, SESSION_DURATION, -1);
    }

    public static void setNextServiceActivation(Context context, long val) {
        setLong(context, NEXT_SERVICE_ACTIVATION, val);
    }

    public static long getNextServiceActivation(Context context) {
        // -1 means no next activation time has been stored.
        return getLong(context, NEXT_SERVICE_ACTIVATION, -1);
    }

    public static void setCurrentLogFolder(Context context, String val) {
        setString(context, CURRENT_LOG_FOLDER, val);
    }

    public static String getCurrentLogFolder(Context context) {
        return getString(context, CURRENT_LOG_FOLDER, null);
    }

    public static void setCurrentLogIteration(Context context, int val) {
        setInt(context, CURRENT_LOG_ITERATION, val);
    }

    public static int getCurrentLogIteration(Context context) {
        // -1 means no log iteration has been stored yet.
        return getInt(context, CURRENT_LOG_ITERATION, -1);
    }

    public static void setNextLogIterationTime(Context context, long val) {
        setLong(context, NEXT_LOG_ITERATION_TIME, val);
    }

    public static long getNextLogIterationTime(Context context) {
        return getLong(context, NEXT_LOG_ITERATION_TIME, -1);
    }

    public static void setDatabaseImpl(Context context, String val) {
        setString(context, DATABASE_IMPL, val);
    }

    public static String getDatabaseImpl(Context context) {
        // Falls back to the AndroidDatabaseImpl class name while none is stored. The stored value
        // is a fully qualified class name, not a label.
        String databaseImplFromPrefs = getString(context, DATABASE_IMPL, null);
        if (databaseImplFromPrefs == null) {
            return "co.ralbevio.mobile.push.sdk.db.android.AndroidDatabaseImpl";
        }

        return databaseImplFromPrefs;
    }

    public static void setOsNotificationsEnabled(Context context, boolean val) {
        setBoolean(context, OS_NOTIFICATIONS_ENABLED, val);
    }

    public static boolean isOsNotificationsEnabled(Context context) {
        return getBoolean(context, OS_NOTIFICATIONS_ENABLED, false);
    }

    public static String getListenersList(Context context) {
        return getString(context, LISTENERS_LIST, null);
    }

    public static void setListenersList(Context context, String listenersList) {
        setString(context, LISTENERS_LIST, listenersList);
    }

    public static MceSdkConfiguration getMceConfiguration(Context context) {
        // Returns null when nothing is stored, or when reading the stored text throws
        // JSONException; other exceptions propagate.
        String json = SdkPreferences.getString(context, SDK_CONFIGURATION, null);
        if (json == null) return null;

        try {
            final PropertyContainerJsonTemplate<MceSdkConfiguration> template = new PropertyContainerJsonTemplate<MceSdkConfiguration>();
            return template.fromJSON(new JSONObject(json));
        } catch (JSONException ex) {
            return null;
        }
    }

    /**
     * If null, we unset the key.
     * @param configuration MCE configuration. If null unset the configuration
     */
    public static void setMceConfiguration(Context context, MceSdkConfiguration configuration) {
        // json stays null both for a null configuration and when toJSON throws. In either case
        // setString receives null for the configuration key, so a failed serialisation still
        // replaces what was stored.
        String json = null;
        if (configuration != null) {
            try {
                final PropertyContainerJsonTemplate<MceSdkConfiguration> template = new PropertyContainerJsonTemplate<MceSdkConfiguration>();
                json = template.toJSON(configuration).toString();
            } catch (JSONException ex) {
                Logger.e(TAG, "Failed to store configuration", ex);
            }
        }
        SdkPreferences.setString(context, SDK_CONFIGURATION, json);
    }

    public static void setAppInstallTime(final Context context, long appInstallTime) {
        setLong(context, APP_INSTALL_TIME, appInstallTime);
    }

    public static long getAppInstallTime(final Context context) {
        // -1 means the install time was never stored.
        return getLong(context, APP_INSTALL_TIME, -1);
    }

    public static void setDeviceTimezone(final Context context, String tz) {
        setString(context, DEVICE_TIMEZONE, tz);
    }

    public static String getDeviceTimezone(final Context context) {
        return getString(context, DEVICE_TIMEZONE, null);
    }

    /**
     * alarmName is the key itself, so it must differ from every other key in this store, or the
     * two values overwrite each other.
     */
    public static void setLastAlarm(final Context context, String alarmName, long lastAlarmTime) {
        setLong(context, alarmName, lastAlarmTime);
    }

    /**
     * Boxes the stored long or defVal into a Long, so the result is never null.
     */
    public static Long getLastAlarm(final Context context, String alarmName, long defVal) {
        return getLong(context, alarmName, defVal);
    }
}
