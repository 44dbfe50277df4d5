package co.ralbevio.mobile.push.sdk.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.SdkPreferences;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.notification.Action;
import co.ralbevio.mobile.push.sdk.api.notification.MceNotificationAction;
import co.ralbevio.mobile.push.sdk.api.notification.MceNotificationActionRegistry;
import co.ralbevio.mobile.push.sdk.api.notification.NotificationDetails;
import co.ralbevio.mobile.push.sdk.api.notification.NotificationsPreference;
import co.ralbevio.mobile.push.sdk.util.Logger;

import org.json.JSONObject;

/** Shows alerts as system notifications and tracks whether the user allows notifications. */
public class NotificationsUtility {
    private static final String TAG = "NotificationsUtility";

    /** Stores whether the system currently lets the app post notifications. */
    public static void checkOsNotificationsStatus(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean enabled = manager != null && manager.areNotificationsEnabled();
        if (enabled != SdkPreferences.isOsNotificationsEnabled(context)) {
            Logger.d(TAG, "OS notifications enabled: " + enabled, "Notif");
            SdkPreferences.setOsNotificationsEnabled(context, enabled);
        }
    }

    /**
     * Posts the notification unless notifications are off or the action's handler declines it.
     * A tap goes to NotifActionReceiver with the action. Returns whether it was posted.
     */
    public static boolean showAlert(Context context, NotificationDetails details, JSONObject alert, JSONObject mce) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null || !manager.areNotificationsEnabled()) {
            return false;
        }
        Action action = details.getAction();
        Bundle payload = new Bundle();
        payload.putString("alert", alert.toString());
        payload.putString("mce", mce.toString());
        if (action != null) {
            MceNotificationAction handler = MceNotificationActionRegistry.getNotificationAction(context, action.getType());
            if (!handler.shouldDisplayNotification(context, details, payload)) {
                return false;
            }
        }
        NotificationsPreference preference = MceSdk.getNotificationsClient().getNotificationsPreference();
        String channelId = preference.getNotificationChannelId(context);
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, context.getApplicationInfo().loadLabel(
                    context.getPackageManager()), details.isHighPriority() ? NotificationManager.IMPORTANCE_HIGH
                    : NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = (int) (System.currentTimeMillis() & 0x7fffffff);
        Intent click = NotifActionReceiver.createIntent(context, action, details, payload);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, channelId)
                : new Notification.Builder(context);
        builder.setSmallIcon(preference.getIcon(context)).setContentTitle(details.getSubject())
                .setContentText(details.getMessage()).setAutoCancel(true).setContentIntent(pendingIntent);
        String group = details.getMceNotificationPayload().getGroup();
        if (group != null) {
            builder.setGroup(group);
        }
        if (details.getBadge() >= 0) {
            builder.setNumber(details.getBadge());
        }
        if (preference.getIconColor(context) != null) {
            builder.setColor(preference.getIconColor(context));
        }
        manager.notify(id, builder.build());
        return true;
    }
}
