/*
 * Puts attribute operations on a persistent queue and runs them later. The static helpers encode
 * the operation as string extras (payload, scope, action type and optional request id) and add it
 * through AttributesQueueManager. When the queue fires, onQueueTrigger and getBackoff both go to
 * the same AttributesJob, which does the work and decides the retry timing.
 */
package co.ralbevio.mobile.push.sdk.attributes;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.alarm.BackOff;
import co.ralbevio.mobile.push.sdk.api.attribute.Attribute;
import co.ralbevio.mobile.push.sdk.queue.QueueManger;
import co.ralbevio.mobile.push.sdk.wi.QueueAlarmListener;

import org.json.JSONException;

import java.util.List;
import java.util.Map;

/**
 * Queues attribute operations and runs them through AttributesJob.
 */
public class AttributesQueueConsumer extends QueueAlarmListener {
    /**
     * One job per consumer, shared by the trigger and backoff calls.
     */
    private final AttributesJob job = new AttributesJob();

    public AttributesQueueConsumer() {
        super("Attributes");
    }

    /**
     * update is true to merge into the stored attributes and false to replace them, the choice
     * AttributesManager makes between PUT and POST.
     */
    public static void addToQueue(Context context, List<Attribute> attributes, boolean channel, boolean update,
            String requestId) throws JSONException {
        Map<String, String> extras = AttributesJob.createAttributesExtra(attributes, channel, update);
        // Sets and updates are both queued as SET_ATTRIBUTES; the update flag inside the extras
        // tells them apart.
        addToQueue(context, extras, AttributesJob.AttributesActionType.SET_ATTRIBUTES, requestId);
    }

    public static void addDeleteToQueue(Context context, List<String> keys, boolean channel, String requestId)
            throws JSONException {
        Map<String, String> extras = AttributesJob.createAttributesDeletesExtra(keys, channel);
        addToQueue(context, extras, AttributesJob.AttributesActionType.DELETE_ATTRIBUTES, requestId);
    }

    private static void addToQueue(Context context, Map<String, String> extras,
            AttributesJob.AttributesActionType type, String requestId) {
        // The action type is stored by enum name and read back by name, so renaming a constant
        // breaks entries already in the queue.
        extras.put(AttributesJob.ATTRIBUTES_ACTION_TYPE, type.name());
        // The request id is optional and left out of the extras when it is null.
        if (requestId != null) {
            extras.put(AttributesJob.ATTRIBUTES_REQUEST_ID_KEY, requestId);
        }
        // A new manager each time is enough, because every manager uses the same attributes_tasks
        // table.
        new AttributesQueueManager(context).addToQueue(extras);
    }

    @Override
    public QueuedOperationResult onQueueTrigger(Context context, Map<String, String> extras) {
        return job.onQueueTrigger(context, extras);
    }

    @Override
    protected BackOff getBackoff(Context context) {
        return job.getBackoff(context);
    }

    @Override
    public QueueManger getQueueManger(Context context) {
        return new AttributesQueueManager(context);
    }
}
