package co.ralbevio.mobile.push.sdk.api.notification;

import android.content.Context;

/**
 * This interface provides functionality to build up notification settings used by SDK.
 */
public interface NotificationsPreference {

    /**
     * Gets the small icon id corresponding to the parameter type in the NotificationPreference
     * configured on this device.
     *
     * @param context - The application context
     * @return the small icon id corresponding to the small icon in the notification preference.
     */
    int getIcon(final Context context);

    /**
     * Gets the color for the notification's small icon in the notification preference.
     *
     * @param context - The application context
     * @return the integer rgb color corresponding to the small icon color in the notification preference, or
     * a null if one has not been set.
     */
    Integer getIconColor(final Context context);

    /**
     * Gets the large icon id corresponding to the large icon in the notification preference
     *
     * @param context - The application context
     * @return the large icon id corresponding to the large icon in the notification preference.
     */
    int getLargeIcon(final Context context);

    /**
     * Gets the lights flag that corresponds to the notification preference.
     *
     * @param context - The application context
     * @return flag indicating if lights are enabled for the notification preference.
     */
    boolean isLightsEnabled(final Context context);

    /**
     * Gets the sound flag that corresponds to the notification preference.
     *
     * @param context - The application context
     * @return flag indicating if sound is to be played for the notification preference.
     */
    boolean isSoundEnabled(final Context context);

    /**
     * Gets the vibration flag that corresponds to the notification preference.
     *
     * @param context - The application context
     * @return flag indicating if vibration is to be performed by the notification preference.
     */
    boolean isVibrateEnabled(final Context context);

    /**
     * Gets the specific vibration pattern used by the notification preference.
     *
     * @return an array of values where each value corresponds to the number of milliseconds
     * between "grouping of vibrations" in the order that they are listed.
     */
    long[] getVibrationPattern(final Context context);

    /**
     * Gets the list of colors that correspond to colors being used for the lights in the notification preference.
     *
     * @return an array of integers representing chronological order for which colors should be lighting
     * up on the device's LED.
     */
    int[] getLights(final Context context);

    /**
     * Get the sound resource id corresponding to the sound in the notification preference
     *
     * @param context - The application context
     * @return the sound's resource id corresponding to the sound in the notification preference.
     */
    Integer getSound(final Context context);

    /**
     * Set the small icon of notifications by resource identifier currently configured on this device.
     *
     * @param context          - The application context
     * @param smallIcon unique identifier of drawable asset
     */
    void setIcon(Context context, Integer smallIcon);

    /**
     * Set the color of notifications small icon currently configured on this device.
     *
     * @param context   - The application context
     * @param iconColor - color of the small icon
     */
    void setIconColor(Context context, Integer iconColor);

    /**
     * Set the large icon of notifications by resource identifier currently configured on this device.
     *
     * @param context   - The application context
     * @param largeIcon - unique identifier of drawable asset
     */
    void setLargeIcon(Context context, Integer largeIcon);

    /**
     * Set the light setting of notifications currently configured on this device.
     *
     * @param context   - The application context
     * @param lightsOn flag which indicates the light setting of notifications is on or off
     */
    void setLightsEnabled(Context context, Boolean lightsOn);

    /**
     * Set the sound setting of notifications currently configured on this device.
     *
     * @param context   - The application context
     * @param soundOn flag which indicates the sound setting of notifications is on or off
     */
    void setSoundEnabled(Context context, Boolean soundOn);

    /**
     * Set the vibration setting of notifications currently configured on this device.
     *
     * @param context     - The application context
     * @param vibrateOn flag which indicates the vibration setting of notifications is on or off
     */
    void setVibrateEnabled(Context context, Boolean vibrateOn);

    /**
     * Set the vibration pattern of notifications currently configured on this device.
     *
     * @param context         - The application context
     * @param vibratePattern the vibration pattern that should be considered when a notification is
     *                        delivered to user.
     */
    void setVibrationPattern(Context context, long[] vibratePattern);

    /**
     * Set lights settings of notifications currently configured on this device.
     *
     * @param context  - The application context
     * @param lights the light setting of notifications that should be set.
     */
    void setLights(Context context, int[] lights);

    /**
     * Set the sound setting of notifications currently configured on this device.
     *
     * @param context  - The application context
     * @param sound the sound setting of notifications that should be set.
     */
    void setSound(Context context, Integer sound);

    /**
     * Add flags for the activity to be launched from notifications.
     *
     * @param context  - The application context
     * @param flags The flag that should be added to start the activity.
     */
    void addFlags(Context context, Integer flags);

    /**
     * Get flags for the activity in response to opening the app from notifications.
     *
     * @param context  - The application context
     * @return The value of the flags that should be used to start the activity.
     */
    Integer getFlags(Context context);

    /**
     * Set the notification channel id of notifications which should be used for grouping notifications in android O apps.
     *
     * @param context  - The application context
     * @param channelId The id is used as notification channel id.
     */
    void setNotificationChannelId(Context context, String channelId);

    /**
     * Set flag to group notifications by attribution
     *
     * @param context  - The application context
     * @param groupByAttribution flag which indicates whether notifications are grouped by attribution
     */
    void setGroupByAttribution(Context context, boolean groupByAttribution);

    /**
     * Get the notification channel id which should be used for grouping notifications in android O apps.
     *
     * @param appContext  - The application context
     * @return notification channel id which should be used for grouping notifications in android O apps.
     */
    String getNotificationChannelId(Context appContext);

}
