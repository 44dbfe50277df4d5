/*
 * Handles location events in two steps: sendLocationEvent stores the event's fields and the
 * current time as a row on the location events queue, and onQueueTrigger later turns one row into
 * a single "location" event sent straight to the server through EventsManager. The send result
 * goes back to the queue machinery, and LocationEventsBackOff supplies the retry delays.
 */
package co.ralbevio.mobile.push.sdk.location;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.alarm.BackOff;
import co.ralbevio.mobile.push.sdk.api.OperationResult;
import co.ralbevio.mobile.push.sdk.api.attribute.Attribute;
import co.ralbevio.mobile.push.sdk.api.attribute.StringAttribute;
import co.ralbevio.mobile.push.sdk.api.event.Event;
import co.ralbevio.mobile.push.sdk.events.EventsManager;
import co.ralbevio.mobile.push.sdk.queue.QueueManger;
import co.ralbevio.mobile.push.sdk.util.Iso8601;
import co.ralbevio.mobile.push.sdk.wi.QueueAlarmListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Queues location events (enter, exit, dwell of a location) and sends them as "location" events.
 */
public class LocationEventsIntentService extends QueueAlarmListener {
    static final String EVENT_TYPE = "location";
    private static final String KIND = "kind";
    private static final String LOCATION_ID = "locationId";
    private static final String EVENT = "event";
    private static final String TIME = "time";

    /**
     * Retry delays in minutes for failed sends, kept under its own class name.
     */
    private static class LocationEventsBackOff extends BackOff {
        LocationEventsBackOff(Context context) {
            super(context);
        }

        @Override
        public long[] getBackOffTimeInMin() {
            return new long[]{1, 2, 5, 10, 30, 60};
        }

        @Override
        public String getClassName() {
            return "LocationEventsBackOff";
        }
    }

    public LocationEventsIntentService() {
        super("LocationEvents");
    }

    /** Queues event ("enter", "exit" or "dwell") of the location of this kind and id. */
    public static void sendLocationEvent(Context context, String kind, String locationId, String event) {
        Map<String, String> extras = new HashMap<>();
        extras.put(KIND, kind);
        extras.put(LOCATION_ID, locationId);
        extras.put(EVENT, event);
        // The time is taken here, so the sent event carries when it happened rather than when the
        // queue ran.
        extras.put(TIME, Iso8601.toString(new Date()));
        new LocationEventsQueueManger(context).addToQueue(extras);
    }

    @Override
    public QueuedOperationResult onQueueTrigger(Context context, Map<String, String> extras) {
        // A row without an event name reports success and is not sent.
        if (extras == null || extras.get(EVENT) == null) {
            return new QueuedOperationResult(true);
        }
        List<Attribute> attributes = new ArrayList<>(2);
        attributes.add(new StringAttribute(LOCATION_ID, extras.get(LOCATION_ID)));
        attributes.add(new StringAttribute(KIND, extras.get(KIND)));
        Date time;
        try {
            // If parsing throws, the moment of sending is used instead.
            time = Iso8601.toDate(extras.get(TIME));
        } catch (Exception e) {
            time = new Date();
        }
        // The stored event string becomes the event's name under type location, with locationId
        // and kind as attributes.
        OperationResult result = EventsManager.sendEvents(context, Collections.singletonList(
                new Event(EVENT_TYPE, extras.get(EVENT), time, attributes, null, null)));
        // Both the success flag and the HTTP response are handed back to the queue.
        return new QueuedOperationResult(result.isSuccess(), result.getHttpResponse());
    }

    @Override
    protected BackOff getBackoff(Context context) {
        return new LocationEventsBackOff(context);
    }

    @Override
    public QueueManger getQueueManger(Context context) {
        return new LocationEventsQueueManger(context);
    }
}
