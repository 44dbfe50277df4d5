/*
 * Turns attribute calls into queued operations through AttributesQueueConsumer. The interface
 * methods always update (merge) rather than replace, pass no request id and throw JSONException to
 * the caller. The static helpers also allow replacing and a request id, but they only log a
 * JSONException, so their caller cannot tell that nothing was queued.
 */
package co.ralbevio.mobile.push.sdk.attributes;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.api.attribute.Attribute;
import co.ralbevio.mobile.push.sdk.apiinternal.QueuedAttributesClientInternal;
import co.ralbevio.mobile.push.sdk.util.Logger;

import org.json.JSONException;

import java.util.List;

/** Puts attribute operations on the attributes queue. */
public class QueuedAttributesClientImpl implements QueuedAttributesClientInternal {
    private static final String TAG = "QueuedAttributesClient";

    /**
     * The only way here to replace attributes: pass update as false.
     */
    public static void setAttributes(Context context, List<Attribute> attributes, boolean channel, boolean update,
            String requestId) {
        try {
            AttributesQueueConsumer.addToQueue(context, attributes, channel, update, requestId);
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to queue attributes", e, "Attr");
        }
    }

    public static void deleteAttributes(Context context, List<String> keys, boolean channel, String requestId) {
        try {
            AttributesQueueConsumer.addDeleteToQueue(context, keys, channel, requestId);
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to queue attribute deletion", e, "Attr");
        }
    }

    @Override
    public void updateUserAttributes(Context context, List<Attribute> attributes) throws JSONException {
        // The arguments mean user scope (false), merge (true) and no request id (null).
        AttributesQueueConsumer.addToQueue(context, attributes, false, true, null);
    }

    @Override
    public void deleteUserAttributes(Context context, List<String> attributeKeys) throws JSONException {
        AttributesQueueConsumer.addDeleteToQueue(context, attributeKeys, false, null);
    }

    @Override
    public void updateChannelAttributes(Context context, List<Attribute> attributes) throws JSONException {
        // Same as the user update, with the channel flag set to true.
        AttributesQueueConsumer.addToQueue(context, attributes, true, true, null);
    }

    @Override
    public void deleteChannelAttributes(Context context, List<String> attributeKeys) throws JSONException {
        AttributesQueueConsumer.addDeleteToQueue(context, attributeKeys, true, null);
    }
}
