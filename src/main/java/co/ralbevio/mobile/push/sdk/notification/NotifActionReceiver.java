/*
 * Builds the explicit broadcast intents attached to notification actions and handles them when
 * they fire. createIntent packs the action type, name and payload map (as a JSON string),
 * attribution, mailing id and push type, plus the whole notification payload. onReceive reads them
 * back under the same keys, dismisses the notification, dispatches the action, optionally queues a
 * "clicked" event and always broadcasts feedback.
 */
package co.ralbevio.mobile.push.sdk.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.api.Constants;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.attribute.Attribute;
import co.ralbevio.mobile.push.sdk.api.attribute.StringAttribute;
import co.ralbevio.mobile.push.sdk.api.event.Event;
import co.ralbevio.mobile.push.sdk.api.notification.Action;
import co.ralbevio.mobile.push.sdk.api.notification.MceNotificationAction;
import co.ralbevio.mobile.push.sdk.api.notification.MceNotificationActionRegistry;
import co.ralbevio.mobile.push.sdk.api.notification.NotificationDetails;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Receives notification taps: hands the action to its registered handler, reports a "clicked"
 * event when the handler asks for the default event, and tells the app (ACTION_NOTIFICATION_ACTION).
 */
public class NotifActionReceiver extends BroadcastReceiver {
    private static final String ACTION_TYPE = "co.ralbevio.mobile.push.sdk.ACTION_TYPE";
    private static final String ACTION_NAME = "co.ralbevio.mobile.push.sdk.ACTION_NAME";
    private static final String ACTION_PAYLOAD = "co.ralbevio.mobile.push.sdk.ACTION_PAYLOAD";
    private static final String ATTRIBUTION = "co.ralbevio.mobile.push.sdk.ATTRIBUTION";
    private static final String MAILING_ID = "co.ralbevio.mobile.push.sdk.MAILING_ID";
    private static final String PUSH_TYPE = "co.ralbevio.mobile.push.sdk.PUSH_TYPE";
    static final String NOTIFICATION_ID = "co.ralbevio.mobile.push.sdk.NOTIFICATION_ID";

    static Intent createIntent(Context context, Action action, NotificationDetails details, Bundle payload) {
        // Targeting this class by component makes the intent explicit, so only this receiver gets
        // it.
        Intent intent = new Intent(context, NotifActionReceiver.class);
        // With no action, no type is stored, and onReceive then returns at once, so such a tap
        // does nothing here.
        if (action != null) {
            intent.putExtra(ACTION_TYPE, action.getType());
            intent.putExtra(ACTION_NAME, action.getName());
            Map<String, String> values = new HashMap<>();
            for (String key : action.getPayloadKeys()) {
                values.put(key, action.getPayloadValue(key));
            }
            // Passing the values as one JSON string keeps the whole map in a single string extra;
            // onReceive reverses it.
            intent.putExtra(ACTION_PAYLOAD, new JSONObject(values).toString());
        }
        intent.putExtra(ATTRIBUTION, details.getMceNotificationPayload().getAttribution());
        intent.putExtra(MAILING_ID, details.getMceNotificationPayload().getMailingId());
        intent.putExtra(PUSH_TYPE, details.getType());
        // Copied last, so a payload key equal to one of the keys above replaces that value.
        intent.putExtras(payload);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(ACTION_TYPE);
        if (type == null) {
            return;
        }
        Map<String, String> payload = new HashMap<>();
        try {
            // A missing payload extra or bad JSON ends the loop; entries read before the failure
            // stay in the map.
            JSONObject json = new JSONObject(intent.getStringExtra(ACTION_PAYLOAD));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                payload.put(key, json.getString(key));
            }
        } catch (JSONException | NullPointerException e) {
            // an action without payload
        }
        // A tap on one of the notification's buttons does not dismiss it by itself.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Checking hasExtra first matters, because the default 0 would otherwise cancel whatever
        // notification has id 0.
        if (manager != null && intent.hasExtra(NOTIFICATION_ID)) {
            manager.cancel(intent.getIntExtra(NOTIFICATION_ID, 0));
        }
        MceNotificationAction handler = MceNotificationActionRegistry.getNotificationAction(context, type);
        // The handler runs before the event and the broadcast, always with fromNotification true;
        // an exception from it skips both.
        handler.handleAction(context, type, intent.getStringExtra(ACTION_NAME), intent.getStringExtra(ATTRIBUTION),
                intent.getStringExtra(MAILING_ID), payload, true);
        if (handler.shouldSendDefaultEvent(context)) {
            List<Attribute> attributes = new ArrayList<>();
            // Pairs with a null value are dropped. For example, an action with no name and no
            // "value" yields only the actionType attribute.
            String[][] values = {{"actionType", type}, {"actionName", intent.getStringExtra(ACTION_NAME)}, {"value", payload.get("value")}};
            for (String[] value : values) {
                if (value[1] != null) {
                    attributes.add(new StringAttribute(value[0], value[1]));
                }
            }
            // Reported under the same attribution and mailing id as the notification that was
            // tapped.
            MceSdk.getQueuedEventsClient().sendEvent(context, new Event(ReportAlertAction.EVENT_TYPE, "clicked", new Date(),
                    attributes, intent.getStringExtra(ATTRIBUTION), intent.getStringExtra(MAILING_ID)));
        }
        // This broadcast goes out on every handled tap, whether or not the default event was sent;
        // the action value may be null.
        Bundle extras = new Bundle();
        extras.putLong("co.ralbevio.mobile.push.sdk.EVENT_TIME", System.currentTimeMillis());
        extras.putString(PUSH_TYPE, intent.getStringExtra(PUSH_TYPE));
        extras.putString(ACTION_TYPE, type);
        extras.putString("co.ralbevio.mobile.push.sdk.ACTION_VALUE", payload.get("value"));
        MessagingManager.broadcastFeedback(context, Constants.Feedback.BroadcastAction.ACTION_NOTIFICATION_ACTION, extras, null);
    }
}
