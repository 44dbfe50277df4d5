/*
 * Handler for one notification action type. init and update receive JSON options for the handler.
 * handleAction runs the action with its payload and with the attribution and mailing id used for
 * events. shouldDisplayNotification can stop a notification from being shown.
 */
package co.ralbevio.mobile.push.sdk.api.notification;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.Map;

/** Handles a notification action type (a tap on the notification or one of its buttons). */
public interface MceNotificationAction {
    void init(Context context, JSONObject initOptions);

    void update(Context context, JSONObject updateOptions);

    /**
     * fromNotification tells a tap on the notification apart from a call that did not come from a
     * notification.
     */
    void handleAction(Context context, String type, String name, String attribution, String mailingId,
            Map<String, String> payload, boolean fromNotification);

    /** True if the SDK should report its default "clicked" event for this action. */
    boolean shouldSendDefaultEvent(Context context);

    boolean shouldDisplayNotification(Context context, NotificationDetails details, Bundle payload);
}
