/*
 * Turns a tapped action into an activity start. It picks a dial, view or launch intent from the
 * type and the payload's "value", adds the flags from the notifications preference, closes system
 * dialogs and starts the activity.
 */
package co.ralbevio.mobile.push.sdk.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.notification.MceNotificationAction;
import co.ralbevio.mobile.push.sdk.api.notification.NotificationDetails;
import co.ralbevio.mobile.push.sdk.util.Logger;

import org.json.JSONObject;

import java.util.Map;

/**
 * The standard actions: "dial" calls the payload value, "url" opens it, "openApp" and "custom"
 * open the app.
 */
public class MceNotificationActionImpl implements MceNotificationAction {
    private static final String TAG = "MceNotificationAction";

    /**
     * Nothing to set up or update; the options are ignored.
     */
    @Override
    public void init(Context context, JSONObject initOptions) {
    }

    @Override
    public void update(Context context, JSONObject updateOptions) {
    }

    @Override
    public void handleAction(Context context, String type, String name, String attribution, String mailingId,
            Map<String, String> payload, boolean fromNotification) {
        String value = payload == null ? null : payload.get("value");
        Intent intent;
        // A dial or url action without a value falls through to opening the app. For example, type
        // "url" with no "value" in the payload launches the app.
        if ("dial".equals(type) && value != null) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value));
        } else if ("url".equals(type) && value != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        // The launch intent is null when the package has no launchable activity, so nothing is
        // started.
        if (intent == null) {
            Logger.e(TAG, "Nothing to start for action " + type);
            return;
        }
        intent.addFlags(MceSdk.getNotificationsClient().getNotificationsPreference().getFlags(context));
        MceSdk.closeSystemDialogs(context);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // Covers, for example, ActivityNotFoundException when no installed app handles the
            // dial or view intent; the failure is only logged.
            Logger.e(TAG, "Failed to start action " + type, e);
        }
    }

    /**
     * Returning true makes NotifActionReceiver send its "clicked" event for these actions.
     */
    @Override
    public boolean shouldSendDefaultEvent(Context context) {
        return true;
    }

    @Override
    public boolean shouldDisplayNotification(Context context, NotificationDetails details, Bundle payload) {
        return true;
    }
}
