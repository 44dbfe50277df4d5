package co.ralbevio.mobile.push.sdk.events;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.alarm.BackOff;
import co.ralbevio.mobile.push.sdk.api.OperationResult;
import co.ralbevio.mobile.push.sdk.queue.QueueManger;
import co.ralbevio.mobile.push.sdk.util.Logger;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

/** Sends the queued events one by one. */
public class EventsAlarmListener extends co.ralbevio.mobile.push.sdk.wi.QueueAlarmListener {
    private static final String TAG = "EventsAlarmListener";

    private static class EventsBackOff extends BackOff {
        EventsBackOff(Context context) {
            super(context);
        }

        @Override
        public long[] getBackOffTimeInMin() {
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

    @Override
    public QueuedOperationResult onQueueTrigger(Context context, Map<String, String> extras) {
        String event = extras == null ? null : extras.get(EventsManager.EVENT_EXTRA);
        if (event == null) {
            return new QueuedOperationResult(true);
        }
        try {
            OperationResult result = EventsManager.sendEvents(context,
                    Collections.singletonList(EventJson.fromJSON(new JSONObject(event))));
            return new QueuedOperationResult(result.isSuccess(), result.getHttpResponse());
        } catch (Exception e) {
            Logger.e(TAG, "Dropping unreadable event " + event, e, "Evt");
            return new QueuedOperationResult(true);
        }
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
