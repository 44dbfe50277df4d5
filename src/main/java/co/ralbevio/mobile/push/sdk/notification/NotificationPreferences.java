/*
 * Static getters and setters for two notification settings kept in the inherited Preferences
 * store. One is whether notifications group by attribution, which defaults to false. The other is
 * the certified alerts JSON, which defaults to an empty object "{}". A write replaces the whole
 * JSON string, so callers must read it, change it and write it back.
 */
package co.ralbevio.mobile.push.sdk.notification;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.Preferences;

/** Notification settings the SDK keeps. */
public class NotificationPreferences extends Preferences {
    private static final String GROUP_BY_ATTRIBUTION = "groupByAttribution";
    private static final String CERTIFIED_ALERTS = "certifiedAlerts";

    public static boolean isGroupByAttribution(Context context) {
        return getBoolean(context, GROUP_BY_ATTRIBUTION, false);
    }

    public static void setGroupByAttribution(Context context, boolean groupByAttribution) {
        setBoolean(context, GROUP_BY_ATTRIBUTION, groupByAttribution);
    }

    /** JSON of certified message id to expiration millis. */
    public static String getCertifiedAlerts(Context context) {
        return getString(context, CERTIFIED_ALERTS, "{}");
    }

    public static void setCertifiedAlerts(Context context, String alerts) {
        setString(context, CERTIFIED_ALERTS, alerts);
    }
}
