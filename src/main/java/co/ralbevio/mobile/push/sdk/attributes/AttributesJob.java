/*
 * Replays stored attribute set and delete requests when the SDK's queue fires. Each queued item is
 * a string map, whose attribute payload and flags can be built by createAttributesExtra or
 * createAttributesDeletesExtra. onQueueTrigger checks that the SDK is registered and reads the
 * action type. It sends through the client's immediate methods with awaitResponse true, then
 * answers the caller's registered callback through AttributesClientImpl.sendCallback once the
 * outcome is final. The QueuedOperationResult it returns tells the queue whether the item
 * succeeded and includes any HTTP response; AttrBackOff sets the retry spacing.
 */
package co.ralbevio.mobile.push.sdk.attributes;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.SdkTags;
import co.ralbevio.mobile.push.sdk.alarm.BackOff;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.OperationResult;
import co.ralbevio.mobile.push.sdk.api.SdkState;
import co.ralbevio.mobile.push.sdk.api.attribute.Attribute;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;
import co.ralbevio.mobile.push.sdk.queue.QueueManger;
import co.ralbevio.mobile.push.sdk.util.Logger;
import co.ralbevio.mobile.push.sdk.wi.QueueAlarmListener;
import co.ralbevio.mobile.push.sdk.wi.QueueJob;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The job for queuing attributes
 */
public class AttributesJob extends QueueJob implements SdkTags {

    /**
     * Extras keys for the action type, stored as an AttributesActionType name, and for the request
     * id that links a queued item to its callback.
     */
    public static final String ATTRIBUTES_ACTION_TYPE = "ATTRIBUTES_ACTION_TYPE";
    public static final String ATTRIBUTES_REQUEST_ID_KEY = "ATTRIBUTES_REQUEST_ID";

    public enum AttributesActionType {
        SET_ATTRIBUTES,
        DELETE_ATTRIBUTES
    }

    /**
     * The payload is a JSON array string under "attributes" for sets and under "keys" for deletes.
     */
    public static final String ATTRIBUTES_EXTRAS_KEY = "attributes";
    public static final String ATTRIBUTE_KEYS_EXTRAS_KEY = "keys";
    public static final String CHANNEL_ATTRIBUTES_FLAG_EXTRAS_KEY = "channels"; // absent means user attribute
    /**
     * Only the key's presence counts; its value is never read.
     */
    public static final String UPDATE_ATTRIBUTES_FLAG_EXTRAS_KEY = "update";

    private static final String TAG = "AttributesJob";

    private class AttrBackOff extends BackOff {

        AttrBackOff(Context context) {
            super(context);
        }

        @Override
        public long[] getBackOffTimeInMin() {
            // Retry delays in minutes, growing from 1 to 90 over nine steps.
            return new long[] { 1, 1, 2, 5, 10, 20, 30, 60, 90 };
        }

        @Override
        public String getClassName() {
            return "AttrBackOff";
        }

    }

    @Override
    protected QueueAlarmListener getListener() {
        return new AttributesQueueConsumer();
    }

    @Override
    public QueueAlarmListener.QueuedOperationResult onQueueTrigger(Context context, Map<String, String> extras) {
        Logger.d(TAG, "Attributes onQueueTrigger was called", "Attr", "Task");

        if (extras != null) {
            SdkState sdkState = MceSdk.getRegistrationClient().getSdkState(context);
            // If the SDK is not registered the item is reported as unsuccessful and the callback
            // is left waiting.
            if (!SdkState.REGISTERED.equals(sdkState)) {
                Logger.d(TAG, "Attributes onQueueTrigger was aborted - sdk state is not registered",
                        "Attr", "Task");
                return new QueueAlarmListener.QueuedOperationResult(false);
            }

            String type = extras.get(ATTRIBUTES_ACTION_TYPE);
            // An item with no action type has nothing to run, so it is reported as done.
            if (type == null)
                return new QueueAlarmListener.QueuedOperationResult(true);
            String requestId = extras.get(ATTRIBUTES_REQUEST_ID_KEY);
            Logger.d(TAG, "Attributes action type: " + type, "Attr", "Task");
            OperationResult result = null;

            // The stored type is compared with the enum constant names, so it must have been
            // written with name().
            if (type.equals(AttributesActionType.SET_ATTRIBUTES.name())){
                result = setAttributes(context, extras);
            } else if (type.equals(AttributesActionType.DELETE_ATTRIBUTES.name())){
                result = deleteAttributes(context, extras);
            }

            // An unknown action type has nothing to run either.
            if (result == null) {
                return new QueueAlarmListener.QueuedOperationResult(true);
            }

            // A success, or a 400 (the queue drops the item), answers and removes the registered
            // callback; other failures are retried and answered later. requestId is null when the
            // caller gave no callback.
            if (requestId != null && (result.isSuccess()
                    || result.getHttpResponse() != null && result.getHttpResponse().getHttpResponseCode() == 400)) {
                AttributesClientImpl.sendCallback(requestId, result);
            }
            // The HTTP response is passed on so the queue can act on the server's status code,
            // such as 400.
            return new QueueAlarmListener.QueuedOperationResult(result.isSuccess(), result.getHttpResponse());
        } else {
            Logger.e(TAG, "Extra is null in MCEAttributesListener.", "Attr", "Task");
        }

        // Missing extras are reported as a failure.
        return new QueueAlarmListener.QueuedOperationResult(false);
    }

    @Override
    public QueueManger getQueueManger(Context context) {
        return new AttributesQueueManager(context);
    }

    @Override
    protected BackOff getBackoff(Context context) {
        return new AttrBackOff(context);
    }

    public OperationResult setAttributes(Context context, Map<String, String> extras) {
        try {
            // The flags come from key presence alone; for example {attributes: "[...]", channels:
            // "true"} gives isChannel true and isUpdateAttribute false.
            boolean isChannel = extras.containsKey(CHANNEL_ATTRIBUTES_FLAG_EXTRAS_KEY);
            boolean isUpdateAttribute = extras.containsKey(UPDATE_ATTRIBUTES_FLAG_EXTRAS_KEY);

            JSONArray jsonArray = new JSONArray(extras.get(ATTRIBUTES_EXTRAS_KEY));
            List<Attribute> attributes = AttributeJson.fromJSONArray(jsonArray);

            Logger.d(TAG, "Set attributes will be sent to the server with isChannel = " + isChannel + " & isUpdate = " + isUpdateAttribute,
                    "Attr", "Task");

            AttributesClientImpl attributesClientImpl = 
            		(AttributesClientImpl)MceSdk.getAttributesClient(true);
            
            // awaitResponse is true here, unlike the direct operation runner, and the result goes
            // back to onQueueTrigger for the callback and status checks.
            return attributesClientImpl.setAttributesNow(context, attributes, isChannel, isUpdateAttribute, true);
            
        } catch (MalformedURLException e) {
            Logger.e(TAG, "Error while updating attributes with MCE. Malformed update URL.", e,
                    "Attr", "Task");
            return new OperationResult(false, null, e);
        } catch (IOException e) {
            Logger.e(TAG, "Error while updating attributes with MCE", e, "Attr",
                    "Task");
            return new OperationResult(false, null, e);

        } catch (JSONException e) {
            Logger.e(TAG, "Error while updating attributes with MCE", e, "Attr",
                    "Task");
            return new OperationResult(false, null, e);
        }
    }

    public OperationResult deleteAttributes(Context context, Map<String, String> extras) {
        try {
            boolean isChannel = extras.containsKey(CHANNEL_ATTRIBUTES_FLAG_EXTRAS_KEY);

            // Deletes read the "keys" entry, not "attributes".
            JSONArray jsonArray = new JSONArray(extras.get(ATTRIBUTE_KEYS_EXTRAS_KEY));
            List<String> attributeKeys = MessagingManager.StringJson.fromJSONArray(jsonArray);

            Logger.d(TAG, "Delete attributes will be sent to the server with isChannel = " + isChannel,
                    "Attr", "Task");
            
            AttributesClientImpl attributesClientImpl = 
            		(AttributesClientImpl)MceSdk.getAttributesClient(true);
            
            // Each failure below is returned as an unsuccessful result carrying the exception, not
            // thrown to the queue.
            return attributesClientImpl.deleteAttributesNow(context, attributeKeys, isChannel, true);
            
        } catch (MalformedURLException e) {
            Logger.e(TAG, "Error while updating attributes with MCE. Malformed update URL.", e,
                    "Attr", "Task");
            return new OperationResult(false, null, e);
        } catch (IOException e) {
            Logger.e(TAG, "Error while updating attributes with MCE", e, "Attr",
                    "Task");
            return new OperationResult(false, null, e);

        } catch (JSONException e) {
            return new OperationResult(false, null, e);
        }
    }

    /**
     * Create an extra for adding attributes
     * 
     * @param attributes a list of attributes
     * @param isChannel is channel attribute or user attribute
     * @param isAttributesUpdate whether the attributes should be updated
     * @return an extra for adding attributes
     * @throws JSONException if the attributes can't be converted to JSON
     */
    public static Map<String, String> createAttributesExtra(List<Attribute> attributes, boolean isChannel,
            boolean isAttributesUpdate)
            throws JSONException {

        // For two attributes with isChannel false and isAttributesUpdate true, the map holds
        // "attributes" mapped to the JSON array string and "update" mapped to "true", with no
        // "channels" entry.
        Map<String, String> extra = new HashMap<String, String>();
        JSONArray jsonArray = AttributeJson.toJSONArray(attributes);
        extra.put(ATTRIBUTES_EXTRAS_KEY, jsonArray.toString());
        // Flags are added only when true, because setAttributes checks only whether the key is
        // present.
        if (isChannel)
            extra.put(CHANNEL_ATTRIBUTES_FLAG_EXTRAS_KEY, Boolean.TRUE.toString());
        if (isAttributesUpdate)
            extra.put(UPDATE_ATTRIBUTES_FLAG_EXTRAS_KEY, Boolean.TRUE.toString());
        return extra;
    }

    /**
     * Create an extra for deleting attributes
     *
     * @param keys a list of attribute keys
     * @param isChannel is channel attribute or user attribute
     * @return an extra for deleting attributes
     * @throws JSONException if the keys can't be converted to JSON
     */
    public static Map<String, String> createAttributesDeletesExtra(List<String> keys, boolean isChannel)
            throws JSONException {

        // A delete extra holds only the keys and an optional channel flag; it never has an update
        // flag.
        Map<String, String> extra = new HashMap<String, String>();
        JSONArray jsonArray = MessagingManager.StringJson.toJSONArray(keys);
        extra.put(ATTRIBUTE_KEYS_EXTRAS_KEY, jsonArray.toString());
        if (isChannel)
            extra.put(CHANNEL_ATTRIBUTES_FLAG_EXTRAS_KEY, Boolean.TRUE.toString());
        return extra;
    }
}
