/*
 * Stores attribute changes on a queue and returns at once, with no result or callback. A
 * JSONException means the change could not be serialized and reaches the caller directly. Unlike
 * AttributesClient there is no user "set" here, only update and delete.
 */
package co.ralbevio.mobile.push.sdk.api.attribute;

import android.content.Context;

import org.json.JSONException;

import java.util.List;

/**
 * Queues attribute changes; they are sent when the queue runs.
 */
public interface QueuedAttributesClient {
    void updateUserAttributes(Context context, List<Attribute> attributes) throws JSONException;

    void deleteUserAttributes(Context context, List<String> attributeKeys) throws JSONException;

    void updateChannelAttributes(Context context, List<Attribute> attributes) throws JSONException;

    void deleteChannelAttributes(Context context, List<String> attributeKeys) throws JSONException;
}
