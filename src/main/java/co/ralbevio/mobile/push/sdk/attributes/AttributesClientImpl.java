/*
 * Queues user and channel attribute updates and deletes, and pairs each one with the caller's
 * callback. Each public request method that gets a callback first creates a random request id. It
 * stores a holder for that id in the shared static map, then passes the attributes, scope flags
 * and id to QueuedAttributesClientImpl. When a result for that id comes back through sendCallback,
 * the holder is removed and answered on its client's executor. setAttributesNow and
 * deleteAttributesNow do the immediate work: check registration, turn the input into JSON and hand
 * it to AttributesManager. AttributesOperationImpl wraps one request as a Runnable that calls
 * those methods directly and answers its callback on the running thread.
 */
package co.ralbevio.mobile.push.sdk.attributes;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.SdkTags;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.OperationCallback;
import co.ralbevio.mobile.push.sdk.api.OperationResult;
import co.ralbevio.mobile.push.sdk.api.attribute.Attribute;
import co.ralbevio.mobile.push.sdk.api.attribute.AttributesClient;
import co.ralbevio.mobile.push.sdk.api.attribute.AttributesOperation;
import co.ralbevio.mobile.push.sdk.api.registration.RegistrationDetails;
import co.ralbevio.mobile.push.sdk.apiinternal.AttributesClientInternal;
import co.ralbevio.mobile.push.sdk.util.AttributesUtil;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class AttributesClientImpl implements AttributesClientInternal, AttributesClient, SdkTags {

    private static final String TAG = "AttributesClient";

    /**
     * A single thread shared by every client built with the no-argument constructor, so callbacks
     * for those clients run one at a time in the order they were submitted.
     */
    private static final Executor ATTRIBUTE_OPERATIONS_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Maps request ids to waiting callbacks and is shared by all client instances. Every shown
     * access synchronizes on the map itself because HashMap is not thread-safe. An entry stays
     * until sendCallback removes it, so an id that is never reported stays in the map.
     */
    static final Map<String, AttributesCallbackHolder> REQUEST_ID_TO_CALLBACK = new HashMap<String, AttributesCallbackHolder>();

    /**
     * Reports success to the callback registered for the given request id and removes it.
     */
    static void sendCallback(String requestId) {
        // A plain success result with no response or error attached.
        sendCallback(requestId, new OperationResult(true, null, null));
    }

    /**
     * Reports the result (success or failure) to the callback registered for the given request id
     * and removes it. Lookup and removal share one lock, so a request id is answered at most once
     * even if two threads report it; the callback runs on the executor of the client that
     * registered it.
     */
    static void sendCallback(String requestId, OperationResult result) {
        AttributesCallbackHolder holder;
        synchronized (REQUEST_ID_TO_CALLBACK) {
            holder = REQUEST_ID_TO_CALLBACK.remove(requestId);
        }
        // Null when no callback was registered for the id, or when another report already removed
        // it. The callback runs after the lock is released, so handing work to the executor never
        // blocks threads that register or answer other ids.
        if (holder != null) {
            holder.sendCallback(result);
        }
    }

    /**
     * Receives every callback this client's holders deliver; MceSdkInternal can supply the
     * main-thread executor here or a caller-chosen one.
     */
    private final Executor executor;

    public AttributesClientImpl(Executor executor) {
        this.executor = executor;
    }

    public AttributesClientImpl() {

        this (ATTRIBUTE_OPERATIONS_EXECUTOR);
    }

    @Override
    public void setUserAttributes(Context context,
    		List<Attribute> attributes,
    		OperationCallback<AttributesOperation> callback) {

    	// Set and update follow the same path, so both send with the update flag true.
    	updateUserAttributes(context, attributes, callback);
    }

    @Override
    public void updateUserAttributes(Context context,
                                     List<Attribute> attributes,
                                     OperationCallback<AttributesOperation> callback) {

        boolean isChannel = false;
        boolean isUpdateAttributes = true;
        String requestId = null;
        // Without a callback the request id stays null and nothing is registered, so the queued
        // work has no one to answer.
        if (callback != null) {
            requestId = UUID.randomUUID().toString();
            // The holder is stored before the request is queued, so a result that arrives quickly
            // still finds its callback.
            synchronized (REQUEST_ID_TO_CALLBACK){
                REQUEST_ID_TO_CALLBACK.put(requestId, new AttributesCallbackHolder(executor, callback, AttributesOperationImpl
                        .createUpdateUserAttributesOperation(this, context, attributes, callback)));
            }
        }
        // User scope (channel false) with the update flag set; the id travels with the queued
        // request so the job can answer it later.
        QueuedAttributesClientImpl.setAttributes(context, attributes, isChannel, isUpdateAttributes, requestId);
    }

    @Override
    public void deleteUserAttributes(Context context,
    		List<String> attributes,
    		OperationCallback<AttributesOperation> callback) {

    	boolean isChannelDelete = false;
        String requestId = null;
        if (callback != null) {
            requestId = UUID.randomUUID().toString();
            synchronized (REQUEST_ID_TO_CALLBACK){
                REQUEST_ID_TO_CALLBACK.put(requestId, new AttributesCallbackHolder(executor, callback, AttributesOperationImpl
                        .createDeleteUserAttributesOperation(this, context, attributes, callback)));
            }
        }
        // User-scope delete; the request id is null when no callback was given.
        QueuedAttributesClientImpl.deleteAttributes(context, attributes, isChannelDelete, requestId);
    }

    @Override
    public void updateChannelAttributes(
    		Context context, 
    		List<Attribute> attributes,
			OperationCallback<AttributesOperation> callback) {

        boolean isChannel = true;
        boolean isUpdateAttributes = true;
        String requestId = null;
        if (callback != null) {
            requestId = UUID.randomUUID().toString();
            synchronized (REQUEST_ID_TO_CALLBACK){
                REQUEST_ID_TO_CALLBACK.put(requestId, new AttributesCallbackHolder(executor, callback, AttributesOperationImpl
                        .createUpdateChannelAttributesOperation(this, context, attributes, callback)));
            }
        }
        // Same as the user update except that the channel flag is true, so the channel endpoint is
        // targeted.
        QueuedAttributesClientImpl.setAttributes(context, attributes, isChannel, isUpdateAttributes, requestId);
    }

    @Override
    public void deleteChannelAttributes(Context context, List<String> attributes,
			OperationCallback<AttributesOperation> callback) {

    	boolean isChannelDelete = true;
        String requestId = null;
        if (callback != null) {
            requestId = UUID.randomUUID().toString();
            synchronized (REQUEST_ID_TO_CALLBACK){
                REQUEST_ID_TO_CALLBACK.put(requestId, new AttributesCallbackHolder(executor, callback, AttributesOperationImpl
                        .createDeleteChannelAttributesOperation(this, context, attributes, callback)));
            }
        }
        // Channel-scope delete; the request id is null when no callback was given.
        QueuedAttributesClientImpl.deleteAttributes(context, attributes, isChannelDelete, requestId);

    }

    /**
     * Runs an operation right away on the given executor. This skips the queue and the callback
     * map; the operation answers its own callback.
     */
    static void executeAttributesOperation(AttributesOperationImpl runner, Executor executor) {
        executor.execute(runner);
    }

    /**
     * Sends attributes immediately on the calling thread and returns the outcome. Serialization or
     * I/O errors are thrown, not wrapped. The awaitResponse flag is passed through to
     * AttributesManager: the queue job passes true and AttributesOperationImpl passes false.
     */
    public OperationResult setAttributesNow(
    		Context context, 
    		List<Attribute> attributes, 
    		boolean isChannel,
			boolean isUpdateAttributes, boolean awaitResponse) throws JSONException, IOException {

        Logger.d(TAG, "SDK set attributes now was called with channel = " + isChannel
                + " & update = " + isUpdateAttributes, "Attr");
        // An empty list counts as success without reading registration or contacting the server.
        if (attributes.isEmpty()) {
            return new OperationResult(true, null, null);
        }

        RegistrationDetails registrationDetails = MceSdk.getRegistrationClient().getRegistrationDetails(context);

        // Both ids are needed to address the server; if either is missing the result is a failure
        // with no exception attached.
        if (registrationDetails.getUserId() == null ||
                registrationDetails.getChannelId() == null) {
            Logger.d(TAG, "User id or channel id are missing. Set attributes was canceled", "Attr");
            return new OperationResult(false, null, null);
        }

        // The attributes are serialized before the request, so a JSONException stops the send
        // before anything goes out.
        String attributesJson = AttributesUtil.getAttributesAsString(attributes);

        OperationResult operationResult = AttributesManager.setAttributes(
        		context,
				isChannel,
				isUpdateAttributes,
				attributesJson,
				awaitResponse);

        return operationResult;
    }

    /**
     * Works like setAttributesNow but sends attribute keys. There is no empty-list shortcut, so an
     * empty key list still goes through the registration check and the request.
     */
    public OperationResult deleteAttributesNow(
    		Context context, 
    		List<String> attributes, 
    		boolean isChannel,
    		boolean awaitResponse) throws JSONException, IOException {

        Logger.d(TAG, "SDK delete attributes now was called with channel = " + isChannel, "Attr");

        RegistrationDetails registrationDetails = MceSdk.getRegistrationClient().getRegistrationDetails(context);

        if (registrationDetails.getUserId() == null ||
                registrationDetails.getChannelId() == null) {
            Logger.d(TAG, "User id or channel id are missing. Delete attributes was canceled", "Attr");
            return new OperationResult(false, null, null);
        }

        // Only the keys are serialized; values play no part in a delete.
        String attributesKeysJson = AttributesUtil.getAttributeKeysAsString(attributes);
        
        OperationResult operationResult = AttributesManager.deleteAttributes(
        		context, 
        		isChannel, 
        		attributesKeysJson,
				awaitResponse);

        return operationResult;
    }

    /**
     * Pairs a caller's callback with a description of its operation and the executor its answer
     * runs on.
     */
    static class AttributesCallbackHolder{
        private final Executor executor;
        private final OperationCallback<AttributesOperation> callback;
        private final AttributesOperation attributesOperation;

        public AttributesCallbackHolder(Executor executor, OperationCallback<AttributesOperation> callback, AttributesOperation attributesOperation) {
            this.executor = executor;
            this.attributesOperation = attributesOperation;
            this.callback = callback;
        }

        /**
         * The result's success flag picks onSuccess or onFailure. The call runs on the holder's
         * executor, not on the thread that reported the result.
         */
        public void sendCallback(final OperationResult result) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (result.isSuccess()) {
                        callback.onSuccess(attributesOperation, result);
                    } else {
                        callback.onFailure(attributesOperation, result);
                    }
                }
            });
        }
    }
    
    /**
     * Describes one attribute request to callbacks and can also carry it out directly when run.
     */
    private static class AttributesOperationImpl implements AttributesOperation, Runnable {
    	
    	private final AttributesClientImpl client;
    	private final Context context;
    	/**
    	 * Null for delete operations.
    	 */
    	private final List<Attribute> attributes;
    	/**
    	 * Null for update operations.
    	 */
    	private final List<String> attributeKeys;
    	private final Type type;
    	private final OperationCallback<AttributesOperation> callback;
    	private final boolean channel;
    	
    	static AttributesOperationImpl createUpdateUserAttributesOperation(
    			AttributesClientImpl client,
    			Context context,
    			List<Attribute> attributes,
    			OperationCallback<AttributesOperation> callback) {

    		// The user-scope factories pass channel false and the channel factories pass true; the
    		// type decides which list is filled.
    		return new AttributesOperationImpl(client, context, attributes, null, Type.updateAttributes, callback, false);
    	}
    	
    	static AttributesOperationImpl createDeleteUserAttributesOperation(
    			AttributesClientImpl client,
    			Context context,
    			List<String> attributeKeys,
    			OperationCallback<AttributesOperation> callback) {

    		return new AttributesOperationImpl(client, context, null, attributeKeys, Type.deleteAttributes, callback, false);
    	}
    	
    	static AttributesOperationImpl createUpdateChannelAttributesOperation(
    			AttributesClientImpl client,
    			Context context,
    			List<Attribute> attributes,
    			OperationCallback<AttributesOperation> callback) {

    		return new AttributesOperationImpl(client, context, attributes, null, Type.updateAttributes, callback, true);
    	}
    	
    	static AttributesOperationImpl createDeleteChannelAttributesOperation(
    			AttributesClientImpl client,
    			Context context,
    			List<String> attributeKeys,
    			OperationCallback<AttributesOperation> callback) {

    		return new AttributesOperationImpl(client, context, null, attributeKeys, Type.deleteAttributes, callback, true);
    	}
    	
    	private AttributesOperationImpl(
    			AttributesClientImpl client,
    			Context context,
    			List<Attribute> attributes,
    			List<String> attributeKeys,
    			Type type, 
    			OperationCallback<AttributesOperation> callback,
    			boolean channel) {
    		
    		this.client = client;
    		this.context = context;
    		this.attributes = attributes;
    		this.attributeKeys = attributeKeys;
    		this.type = type;
    		this.callback = callback;
    		this.channel = channel;
    	}

        @Override
		public void run() {
    		try {
                OperationResult result = null;

                // Update runs always send with the update flag true and awaitResponse false.
                switch(type)
                {
                    case updateAttributes:
                        result = client.setAttributesNow(context, attributes, channel, true, false);
                        break;
                    case deleteAttributes:
                        result = client.deleteAttributesNow(context, attributeKeys, channel, false);
                        break;
                    default:
                        break;
                }

                if (result.isSuccess()) {
    	    		// Called on whatever thread runs this operation, not through a callback
    	    		// holder.
    	    		callback.onSuccess(this, result);
    	    	} else {
    	    		callback.onFailure(this, result);
    	    	}
    		} catch (Throwable e) {
    			callback.onFailure(this, new OperationResult(false, null, e));
    		}
		}

        @Override
        public List<String> getAttributeKeys() {
            return attributeKeys;
        }

        @Override
        public List<Attribute> getAttributes() {
            return attributes;
        }

        @Override
        public Type getType() {
            return type;
        }

        @Override
        public boolean isChannel() {
            return channel;
        }
    }
}
