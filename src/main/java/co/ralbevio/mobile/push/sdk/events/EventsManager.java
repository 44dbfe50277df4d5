/*
 * Entry point for events. addEvent serialises an event into the events queue table, optionally
 * after a direct attempt, and sendEvents posts a JSON array and broadcasts it on success. tasks
 * and queue build fresh objects on each call over the same table, so the queue's state lives in
 * the database. EventsAlarmListener and EventsClientImpl reach the server through sendEvents.
 */
package co.ralbevio.mobile.push.sdk.events;

import android.content.Context;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.MceServerUrl;
import co.ralbevio.mobile.push.sdk.api.Constants;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.OperationResult;
import co.ralbevio.mobile.push.sdk.api.event.Event;
import co.ralbevio.mobile.push.sdk.api.registration.RegistrationDetails;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;
import co.ralbevio.mobile.push.sdk.queue.QueueManger;
import co.ralbevio.mobile.push.sdk.queue.TasksQueue;
import co.ralbevio.mobile.push.sdk.task.MceSdkOneTimeTask;
import co.ralbevio.mobile.push.sdk.util.HttpHelper;
import co.ralbevio.mobile.push.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends events to /3.0/apps/{appKey}/users/{userId}/channels/{channelId}/events, directly or
 * through the events queue, and tells the app (SEND_EVENT) what was sent.
 */
public class EventsManager {
    private static final String TAG = "EventsManager";
    /**
     * Queue extras key holding one event's JSON; EventsAlarmListener reads it from the head and
     * from the peeked items.
     */
    static final String EVENT_EXTRA = "event";
    static final String EVENTS_EXTRA = "co.ralbevio.mobile.push.sdk.EVENTS";

    static String getEventsUrl(Context context) {
        // Reads registration details on every call; sendEvents checks the user and channel ids
        // before calling this.
        RegistrationDetails details = MceSdk.getRegistrationClient().getRegistrationDetails(context);
        return new EventsUrl().build(MceSdk.getRegistrationClient().getAppKey(context), details.getUserId(), details.getChannelId());
    }

    private static class EventsUrl extends MceServerUrl {
        String build(String appKey, String userId, String channelId) {
            return buildURL(getBaseUrl(), "3.0", "apps", appKey, "users", userId, "channels", channelId, "events");
        }
    }

    static TasksQueue tasks(Context context) {
        // Binds the queue to EventsAlarmListener and EventsJob through a one-time task, building a
        // new queue object on every call.
        return new TasksQueue(context, EventsTable.TABLE_NAME, new MceSdkOneTimeTask(new EventsAlarmListener(), new EventsJob()) { });
    }

    static QueueManger queue(Context context) {
        return new QueueManger(context, tasks(context));
    }

    /**
     * Queues the event. With sendNow it is first tried at once and queued only if that fails.
     */
    public static void addEvent(Context context, Event event, boolean sendNow) {
        try {
            // A failed direct send falls through to queuing, so the event is kept; a successful
            // one is never queued.
            if (sendNow && sendEvents(context, Collections.singletonList(event)).isSuccess()) {
                return;
            }
            Map<String, String> extras = new HashMap<>();
            extras.put(EVENT_EXTRA, EventJson.toJSON(event).toString());
            queue(context).addToQueue(extras);
        } catch (JSONException e) {
            // A serialisation failure drops the event after logging; it is neither sent nor
            // queued.
            Logger.e(TAG, "Failed to queue event " + event, e, "Evt");
        }
    }

    /** POSTs the events; needs a registered channel. */
    public static OperationResult sendEvents(Context context, List<Event> events) {
        RegistrationDetails details = MceSdk.getRegistrationClient().getRegistrationDetails(context);
        if (details.getChannelId() == null || details.getUserId() == null) {
            // No request is made unless both ids are present; the result carries neither a
            // response nor an exception.
            return new OperationResult(false, null, null);
        }
        try {
            JSONArray json = EventJson.toJSONArray(events);
            HttpHelper.Response response = HttpHelper.post(getEventsUrl(context), json.toString());
            // Only 2xx codes count, so 204 succeeds while 304 and 400 fail; a failure still
            // returns the response.
            boolean success = response.getHttpResponseCode() >= 200 && response.getHttpResponseCode() < 300;
            if (success) {
                Bundle extras = new Bundle();
                extras.putString(EVENTS_EXTRA, json.toString());
                // The broadcast happens only after success and carries the exact JSON text that
                // was posted.
                MessagingManager.broadcastFeedback(context, Constants.Feedback.BroadcastAction.SEND_EVENT, extras, null);
            }
            return new OperationResult(success, response, null);
        } catch (IOException | JSONException e) {
            Logger.e(TAG, "Failed to send events", e, "Evt");
            // Network and JSON errors become a failed result that holds the exception and has no
            // response.
            return new OperationResult(false, null, e);
        }
    }
}
