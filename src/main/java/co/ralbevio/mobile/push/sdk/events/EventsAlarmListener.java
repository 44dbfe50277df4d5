/*
 * Queue listener for the events queue: each trigger sends the head event plus queued events behind
 * it as one request through EventsManager. The result and its HTTP response tell the queue
 * machinery whether the trigger succeeded. Retries follow EventsBackOff, and the queue manager
 * comes from EventsManager.
 */
package co.ralbevio.mobile.push.sdk.events;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.alarm.BackOff;
import co.ralbevio.mobile.push.sdk.api.OperationResult;
import co.ralbevio.mobile.push.sdk.api.event.Event;
import co.ralbevio.mobile.push.sdk.queue.QueueManger;
import co.ralbevio.mobile.push.sdk.queue.TasksQueue;
import co.ralbevio.mobile.push.sdk.util.Logger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Sends the queued events, in batches. */
public class EventsAlarmListener extends co.ralbevio.mobile.push.sdk.wi.QueueAlarmListener {
    private static final String TAG = "EventsAlarmListener";
    /**
     * peek(MAX_BATCH) includes index 0, which is skipped below, so at most 50 events go in one
     * request.
     */
    private static final int MAX_BATCH = 50;

    private static class EventsBackOff extends BackOff {
        EventsBackOff(Context context) {
            super(context);
        }

        @Override
        public long[] getBackOffTimeInMin() {
            // Successive retry delays in minutes, as the method name says: 1, 2, 5, 10, 30, then
            // 60.
            return new long[]{1, 2, 5, 10, 30, 60};
        }

        @Override
        public String getClassName() {
            return "EventsBackOff";
        }
    }

    public EventsAlarmListener() {
        super("Events");
    }

    /**
     * Sends the queue's head event together with the events queued behind it (up to MAX_BATCH) in
     * one request; on success the ones behind the head leave the queue here, the head through the
     * queue manager.
     */
    @Override
    public QueuedOperationResult onQueueTrigger(Context context, Map<String, String> extras) {
        String event = extras == null ? null : extras.get(EventsManager.EVENT_EXTRA);
        if (event == null) {
            // A missing head and an unparseable head both return success; only the unparseable one
            // is logged.
            return new QueuedOperationResult(true);
        }
        List<Event> events = new ArrayList<>();
        try {
            events.add(EventJson.fromJSON(new JSONObject(event)));
        } catch (Exception e) {
            Logger.e(TAG, "Dropping unreadable event " + event, e, "Evt");
            return new QueuedOperationResult(true);
        }
        TasksQueue tasks = EventsManager.tasks(context);
        List<Map<String, String>> queued = tasks.peek(MAX_BATCH);
        try {
            // Index 0 is skipped because the head arrived through extras; Math.min keeps subList
            // valid when peek returns nothing.
            for (Map<String, String> item : queued.subList(Math.min(1, queued.size()), queued.size())) {
                events.add(EventJson.fromJSON(new JSONObject(item.get(EventsManager.EVENT_EXTRA))));
            }
        } catch (Exception e) {
            // Events parsed before the failure stay in the batch. With five peeked items and index
            // 3 unreadable, the head and items 1 and 2 are sent.
            Logger.d(TAG, "Batch ends before an unreadable event", "Evt");
        }
        OperationResult result = EventsManager.sendEvents(context, events);
        if (result.isSuccess()) {
            // removeHead runs once for each event added after the head, so sending three events
            // means two calls; nothing is removed on failure.
            for (int i = 1; i < events.size(); i++) {
                tasks.removeHead();
            }
        }
        return new QueuedOperationResult(result.isSuccess(), result.getHttpResponse());
    }

    @Override
    protected BackOff getBackoff(Context context) {
        return new EventsBackOff(context);
    }

    @Override
    public QueueManger getQueueManger(Context context) {
        return EventsManager.queue(context);
    }
}
