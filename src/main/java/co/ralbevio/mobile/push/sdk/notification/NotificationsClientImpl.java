/*
 * Exposes one shared NotificationsPreference whose getters and setters read and write notification
 * settings in the SDK Preferences, under keys prefixed "notification.". Integers use
 * Integer.MIN_VALUE as the unset marker, and arrays are stored as JSON array strings. Each getter
 * falls back to a default when nothing is stored, so a fresh install has sound and vibration on,
 * lights off, the app icon and the "mce_default" channel. Group-by-attribution is handed to
 * NotificationPreferences and kept under that class's own key.
 */
package co.ralbevio.mobile.push.sdk.notification;

import android.content.Context;
import android.content.Intent;

import co.ralbevio.mobile.push.sdk.Preferences;
import co.ralbevio.mobile.push.sdk.api.notification.NotificationsClient;
import co.ralbevio.mobile.push.sdk.api.notification.NotificationsPreference;

import org.json.JSONArray;
import org.json.JSONException;

/** Notification settings, kept in the SDK preferences. */
public class NotificationsClientImpl implements NotificationsClient {
    /**
     * One stateless instance serves every caller, and all state lives in Preferences, so settings
     * written through it survive process restarts.
     */
    private static final NotificationsPreference PREFERENCE = new StoredNotificationsPreference();

    @Override
    public NotificationsPreference getNotificationsPreference() {
        return PREFERENCE;
    }

    static class StoredNotificationsPreference implements NotificationsPreference {
        private static final String PREFIX = "notification.";
        static final String DEFAULT_CHANNEL_ID = "mce_default";

        private static Integer getInteger(Context context, String key) {
            // Integer.MIN_VALUE marks an absent key, so a stored value of exactly
            // Integer.MIN_VALUE also reads back as null.
            int value = Preferences.getInt(context, PREFIX + key, Integer.MIN_VALUE);
            return value == Integer.MIN_VALUE ? null : value;
        }

        private static void setInteger(Context context, String key, Integer value) {
            // Null removes the key instead of storing a marker, so the matching getter falls back
            // to its default.
            if (value == null) {
                Preferences.remove(context, PREFIX + key);
            } else {
                Preferences.setInt(context, PREFIX + key, value);
            }
        }

        @Override
        public int getIcon(Context context) {
            Integer icon = getInteger(context, "icon");
            // Falls back in order: the stored icon, then the app's icon when its resource id is
            // nonzero, then the platform's ic_dialog_info.
            return icon != null ? icon : context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                    : android.R.drawable.ic_dialog_info;
        }

        @Override
        public Integer getIconColor(Context context) {
            return getInteger(context, "iconColor");
        }

        @Override
        public int getLargeIcon(Context context) {
            Integer icon = getInteger(context, "largeIcon");
            // Zero means no large icon, and NotificationsUtility sets a large icon only when this
            // is nonzero.
            return icon == null ? 0 : icon;
        }

        @Override
        public boolean isLightsEnabled(Context context) {
            return Preferences.getBoolean(context, PREFIX + "lights", false);
        }

        @Override
        public boolean isSoundEnabled(Context context) {
            return Preferences.getBoolean(context, PREFIX + "sound", true);
        }

        @Override
        public boolean isVibrateEnabled(Context context) {
            return Preferences.getBoolean(context, PREFIX + "vibrate", true);
        }

        @Override
        public long[] getVibrationPattern(Context context) {
            try {
                JSONArray array = new JSONArray(Preferences.getString(context, PREFIX + "vibrationPattern", "[]"));
                // An empty array, which is the default, means no custom pattern, and unparsable
                // JSON reads the same way, so a stored empty pattern is the same as none.
                if (array.length() == 0) {
                    return null;
                }
                long[] pattern = new long[array.length()];
                for (int i = 0; i < pattern.length; i++) {
                    pattern[i] = array.getLong(i);
                }
                return pattern;
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public int[] getLights(Context context) {
            try {
                JSONArray array = new JSONArray(Preferences.getString(context, PREFIX + "lightsValues", "[]"));
                // Lights need exactly three values, the color and the on and off times passed to
                // setLights. Any other length reads as null, so a stored [1,2] gives null.
                if (array.length() != 3) {
                    return null;
                }
                return new int[]{array.getInt(0), array.getInt(1), array.getInt(2)};
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public Integer getSound(Context context) {
            return getInteger(context, "soundResource");
        }

        @Override
        public void setIcon(Context context, Integer smallIcon) {
            setInteger(context, "icon", smallIcon);
        }

        @Override
        public void setIconColor(Context context, Integer iconColor) {
            setInteger(context, "iconColor", iconColor);
        }

        @Override
        public void setLargeIcon(Context context, Integer largeIcon) {
            setInteger(context, "largeIcon", largeIcon);
        }

        @Override
        public void setLightsEnabled(Context context, Boolean lightsOn) {
            // A null argument is stored as false, and the sound and vibrate setters below do the
            // same. So passing null turns sound or vibration off instead of restoring their
            // default of true.
            Preferences.setBoolean(context, PREFIX + "lights", Boolean.TRUE.equals(lightsOn));
        }

        @Override
        public void setSoundEnabled(Context context, Boolean soundOn) {
            Preferences.setBoolean(context, PREFIX + "sound", Boolean.TRUE.equals(soundOn));
        }

        @Override
        public void setVibrateEnabled(Context context, Boolean vibrateOn) {
            Preferences.setBoolean(context, PREFIX + "vibrate", Boolean.TRUE.equals(vibrateOn));
        }

        @Override
        public void setVibrationPattern(Context context, long[] vibratePattern) {
            JSONArray array = new JSONArray();
            // A null pattern writes "[]", which getVibrationPattern reads back as null.
            for (int i = 0; vibratePattern != null && i < vibratePattern.length; i++) {
                array.put(vibratePattern[i]);
            }
            Preferences.setString(context, PREFIX + "vibrationPattern", array.toString());
        }

        @Override
        public void setLights(Context context, int[] lights) {
            JSONArray array = new JSONArray();
            // Null or an array of any length is stored as given, and getLights rejects anything
            // but three values when it reads them.
            for (int i = 0; lights != null && i < lights.length; i++) {
                array.put(lights[i]);
            }
            Preferences.setString(context, PREFIX + "lightsValues", array.toString());
        }

        @Override
        public void setSound(Context context, Integer sound) {
            setInteger(context, "soundResource", sound);
        }

        @Override
        public void addFlags(Context context, Integer flags) {
            // ORs into the current flags, which default to FLAG_ACTIVITY_NEW_TASK, so the first
            // addFlags keeps NEW_TASK: adding FLAG_ACTIVITY_CLEAR_TOP stores NEW_TASK|CLEAR_TOP.
            // Null adds nothing but still writes the current value, and no method here removes a
            // flag.
            setInteger(context, "flags", getFlags(context) | (flags == null ? 0 : flags));
        }

        @Override
        public Integer getFlags(Context context) {
            Integer flags = getInteger(context, "flags");
            return flags == null ? Intent.FLAG_ACTIVITY_NEW_TASK : flags;
        }

        @Override
        public void setNotificationChannelId(Context context, String channelId) {
            // A new id takes effect on the next alert, but NotificationsUtility only creates a
            // channel when none with that id exists and never changes an existing one.
            Preferences.setString(context, PREFIX + "channelId", channelId);
        }

        @Override
        public void setGroupByAttribution(Context context, boolean groupByAttribution) {
            // Written to NotificationPreferences' own key, without the "notification." prefix.
            NotificationPreferences.setGroupByAttribution(context, groupByAttribution);
        }

        @Override
        public String getNotificationChannelId(Context context) {
            return Preferences.getString(context, PREFIX + "channelId", DEFAULT_CHANNEL_ID);
        }
    }
}
