/*
 * Turns a NotificationDetails into a posted system notification and records whether the system
 * lets the app post notifications. showAlert checks the manager, lets the registered handler for
 * the alert's action veto display, makes sure the channel exists, and then builds the
 * notification. It takes its content from the details and uses the stored NotificationsPreference
 * for the channel, the fallback icon, the large icon and the color. The tap and each expandable
 * button become broadcast PendingIntents to NotifActionReceiver that carry the alert and mce JSON.
 * An expandable may add a big-text or big-picture style, and the picture is fetched over the
 * network on the calling thread.
 */
package co.ralbevio.mobile.push.sdk.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.SdkPreferences;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.notification.Action;
import co.ralbevio.mobile.push.sdk.api.notification.Expandable;
import co.ralbevio.mobile.push.sdk.api.notification.ExpandableType;
import co.ralbevio.mobile.push.sdk.api.notification.MceNotificationAction;
import co.ralbevio.mobile.push.sdk.api.notification.MceNotificationActionRegistry;
import co.ralbevio.mobile.push.sdk.api.notification.NotificationDetails;
import co.ralbevio.mobile.push.sdk.api.notification.NotificationsPreference;
import co.ralbevio.mobile.push.sdk.util.Logger;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Shows alerts as system notifications and tracks whether the user allows notifications. */
public class NotificationsUtility {
    private static final String TAG = "NotificationsUtility";

    /** Stores whether the system currently lets the app post notifications. */
    public static void checkOsNotificationsStatus(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing NotificationManager counts as disabled. The preference is written, and the
        // change logged, only when the value differs from the stored one.
        boolean enabled = manager != null && manager.areNotificationsEnabled();
        if (enabled != SdkPreferences.isOsNotificationsEnabled(context)) {
            Logger.d(TAG, "OS notifications enabled: " + enabled, "Notif");
            SdkPreferences.setOsNotificationsEnabled(context, enabled);
        }
    }

    /**
     * Posts the notification unless notifications are off or the action's handler declines it.
     * A tap goes to NotifActionReceiver with the action, a tap on a button with the button's
     * action. Returns whether it was posted.
     */
    public static boolean showAlert(Context context, NotificationDetails details, JSONObject alert, JSONObject mce) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null || !manager.areNotificationsEnabled()) {
            return false;
        }
        Action action = details.getAction();
        // Holds the raw alert and mce JSON as strings, and the same bundle goes to the display
        // veto and into every tap and button intent.
        Bundle payload = new Bundle();
        payload.putString("alert", alert.toString());
        payload.putString("mce", mce.toString());
        if (action != null) {
            // Only an alert with an action consults a handler; without one, the notification is
            // always shown once notifications are enabled.
            MceNotificationAction handler = MceNotificationActionRegistry.getNotificationAction(context, action.getType());
            if (!handler.shouldDisplayNotification(context, details, payload)) {
                return false;
            }
        }
        NotificationsPreference preference = MceSdk.getNotificationsClient().getNotificationsPreference();
        String channelId = preference.getNotificationChannelId(context);
        // Channels exist from API 26. The channel is created once, named after the app label, with
        // its importance taken from the alert that creates it; a later high-priority alert does
        // not raise the importance of an existing channel.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, context.getApplicationInfo().loadLabel(
                    context.getPackageManager()), details.isHighPriority() ? NotificationManager.IMPORTANCE_HIGH
                    : NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The low 31 bits of the current time give a non-negative id, used both as the
        // notification id and as the base of the PendingIntent request codes. Two alerts posted in
        // the same millisecond get the same id, and the second replaces the first.
        int id = (int) (System.currentTimeMillis() & 0x7fffffff);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, channelId)
                : new Notification.Builder(context);
        // The details may name a drawable by resource name. getIdentifier returns 0 when no such
        // drawable exists, and then the preference's icon is used.
        int icon = details.getIcon() == null || details.getIcon().isEmpty() ? 0
                : context.getResources().getIdentifier(details.getIcon(), "drawable", context.getPackageName());
        builder.setSmallIcon(icon > 0 ? icon : preference.getIcon(context)).setContentTitle(details.getSubject())
                .setContentText(details.getMessage()).setAutoCancel(true)
                .setContentIntent(actionIntent(context, id, 0, action, details, payload))
                .setPriority(details.isHighPriority() ? Notification.PRIORITY_HIGH : Notification.PRIORITY_DEFAULT)
                .setVisibility(details.isSensitive() ? Notification.VISIBILITY_PRIVATE : Notification.VISIBILITY_PUBLIC);
        // Collects platform defaults only for features that are enabled but have no custom value.
        // For example, sound on with no sound resource sets DEFAULT_SOUND, while a custom
        // vibration pattern leaves DEFAULT_VIBRATE clear.
        int defaults = 0;
        if (details.isSoundEnabled() && details.getSound() != null) {
            // The sound value is placed in an android.resource URI for this package.
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + details.getSound()));
        } else if (details.isSoundEnabled()) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (details.isVibrateEnabled() && details.getVibrationPattern() != null) {
            builder.setVibrate(details.getVibrationPattern());
        } else if (details.isVibrateEnabled()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        int[] lights = details.getLights();
        // Lights need exactly three values, the form in which getLights returns them; with lights
        // enabled, any other form falls back to the default lights.
        if (details.isLightsEnabled() && lights != null && lights.length == 3) {
            builder.setLights(lights[0], lights[1], lights[2]);
        } else if (details.isLightsEnabled()) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        builder.setDefaults(defaults);
        if (preference.getLargeIcon(context) != 0) {
            builder.setLargeIcon(Icon.createWithResource(context, preference.getLargeIcon(context)));
        }
        String group = details.getMceNotificationPayload().getGroup();
        if (group != null) {
            builder.setGroup(group);
        }
        // A negative badge leaves the number unset.
        if (details.getBadge() >= 0) {
            builder.setNumber(details.getBadge());
        }
        if (preference.getIconColor(context) != null) {
            builder.setColor(preference.getIconColor(context));
        }
        Expandable expandable = details.getExpandable();
        if (expandable != null) {
            builder.setStyle(style(expandable));
            // Button i gets index i + 1, so its PendingIntent request code differs from the tap's
            // (index 0) and from the other buttons' codes.
            Action[] buttons = expandable.getActions() == null ? new Action[0] : expandable.getActions();
            for (int i = 0; i < buttons.length; i++) {
                builder.addAction(new Notification.Action.Builder((Icon) null, buttons[i].getName(),
                        actionIntent(context, id, i + 1, buttons[i], details, payload)).build());
            }
        }
        manager.notify(id, builder.build());
        return true;
    }

    /** A tap on the notification (index 0) or on one of its buttons, handed to NotifActionReceiver. */
    private static PendingIntent actionIntent(Context context, int id, int index, Action action,
            NotificationDetails details, Bundle payload) {
        Intent intent = NotifActionReceiver.createIntent(context, action, details, payload);
        // The id lets the receiver refer to the posted notification.
        intent.putExtra(NotifActionReceiver.NOTIFICATION_ID, id);
        // Request code id + index keeps the tap intent and each button intent distinct.
        // FLAG_UPDATE_CURRENT replaces the extras if a code repeats, and FLAG_IMMUTABLE keeps the
        // intent from being altered when it is sent.
        return PendingIntent.getBroadcast(context, id + index, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Big text, or a big picture fetched from its URL (with the text as summary), as the expandable names. */
    private static Notification.Style style(Expandable expandable) {
        // A custom expandable may carry both text and an image, while the text and image types put
        // their single value into one of them.
        boolean custom = expandable.getType() == ExpandableType.custom;
        String text = custom ? expandable.getCustomBigText()
                : expandable.getType() == ExpandableType.text ? expandable.getValue() : null;
        String image = custom ? expandable.getCustomImageUrl()
                : expandable.getType() == ExpandableType.image ? expandable.getValue() : null;
        if (image != null) {
            // The image is downloaded through a blocking stream on the calling thread, so
            // showAlert waits for it.
            try (InputStream in = new URL(image).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    // The text, when there is any, becomes the summary under the picture.
                    return new Notification.BigPictureStyle().bigPicture(bitmap).setSummaryText(text);
                }
            } catch (IOException e) {
                Logger.e(TAG, "Failed to fetch notification image " + image, e, "Notif");
            }
        }
        // Reached when there is no image, the fetch failed or the bytes did not decode. With no
        // text either, the style is null and no expanded style is set.
        return text == null ? null : new Notification.BigTextStyle().bigText(text);
    }
}
