/*
 * Runs attribute operations against the server. The channel flag picks the channel or the user
 * URL, and the update flag picks PUT or POST. The call blocks until the server answers. Only after
 * a 2xx answer does it update the local copy in StoredAttributeDatabase and broadcast the change,
 * so the stored copy and the app's callbacks show only what the server accepted. A failed answer
 * changes nothing locally and comes back as an unsuccessful OperationResult that carries the
 * response.
 */
package co.ralbevio.mobile.push.sdk.attributes;

import android.content.Context;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.api.Constants;
import co.ralbevio.mobile.push.sdk.api.OperationResult;
import co.ralbevio.mobile.push.sdk.api.attribute.AttributesOperation;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;
import co.ralbevio.mobile.push.sdk.util.HttpHelper;
import co.ralbevio.mobile.push.sdk.util.Logger;

import org.json.JSONException;

import java.io.IOException;

/**
 * The attribute calls: an update (PUT) merges into the stored attributes, a set (POST) replaces
 * them, a delete (DELETE) removes the listed keys. Each call waits for the server's answer; what
 * the server accepts is told to the app (ACTION_ATTRIBUTES_OPERATION).
 */
public class AttributesManager {
    private static final String TAG = "AttributesManager";

    private static String url(Context context, boolean channel) {
        return channel ? AttributesPreferences.URL.getChannelAttributesUrl(context)
                : AttributesPreferences.URL.getUserAttributesUrl(context);
    }

    public static OperationResult setAttributes(Context context, boolean channel, boolean update, String attributesJson,
            boolean awaitResponse) throws JSONException, IOException {
        String url = url(context, channel);
        // An IOException from the request reaches the caller before anything is stored or
        // broadcast.
        HttpHelper.Response response = update ? HttpHelper.put(url, attributesJson) : HttpHelper.post(url, attributesJson);
        Logger.d(TAG, "Attributes sent: " + response, "Attr");
        // For example, 204 counts as success, while 304 and 400 count as failure.
        boolean success = isSuccess(response);
        if (success) {
            // Stored before the broadcast, so the local copy is already updated when the app hears
            // of the change.
            StoredAttributeDatabase.store(context, channel, update, attributesJson);
            broadcast(context, AttributesOperation.Type.updateAttributes, "co.ralbevio.mobile.push.sdk.ATTRIBUTES", attributesJson);
        }
        // The error is always null here; callers tell failure apart by the flag and the response
        // code.
        return new OperationResult(success, response, null);
    }

    public static OperationResult deleteAttributes(Context context, boolean channel, String attributeKeysJson,
            boolean awaitResponse) throws JSONException, IOException {
        // The DELETE request carries the JSON array of keys as its body.
        HttpHelper.Response response = HttpHelper.delete(url(context, channel), attributeKeysJson);
        Logger.d(TAG, "Attributes deleted: " + response, "Attr");
        boolean success = isSuccess(response);
        if (success) {
            // Only the keys the server accepted are removed locally.
            StoredAttributeDatabase.remove(context, channel, attributeKeysJson);
            broadcast(context, AttributesOperation.Type.deleteAttributes, "co.ralbevio.mobile.push.sdk.ATTRIBUTE_KEYS", attributeKeysJson);
        }
        return new OperationResult(success, response, null);
    }

    /** The extras EventBroadcastUtil reads: the operation's type and its attributes or keys as a JSON array. */
    private static void broadcast(Context context, AttributesOperation.Type type, String key, String json) {
        Bundle extras = new Bundle();
        extras.putString("co.ralbevio.mobile.push.sdk.OPERATION_TYPE", type.name());
        extras.putString(key, json);
        // The last argument is null; the extras built above carry all the data.
        MessagingManager.broadcastFeedback(context, Constants.Feedback.BroadcastAction.ACTION_ATTRIBUTES_OPERATION, extras, null);
    }

    private static boolean isSuccess(HttpHelper.Response response) {
        // The response must be non-null; any code from 200 to 299 is success.
        return response.getHttpResponseCode() >= 200 && response.getHttpResponseCode() < 300;
    }
}
