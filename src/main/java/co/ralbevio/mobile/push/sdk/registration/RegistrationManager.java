/*
 * Builds and sends the registration requests that the registration queue runs. Each call returns a
 * QueuedOperationResult whose flag tells the queue whether it succeeded. register POSTs and
 * updateRegistration PUTs the same body of device id, push token, messaging service and device
 * attributes. On a 2xx answer, both parse the JSON answer and store the returned user and channel
 * ids together with the rest of the registered state before they broadcast. updateTimezone PUTs
 * only the zone id and stores it on success.
 */
package co.ralbevio.mobile.push.sdk.registration;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.SdkPreferences;
import co.ralbevio.mobile.push.sdk.api.Constants;
import co.ralbevio.mobile.push.sdk.api.MceSdkConfiguration;
import co.ralbevio.mobile.push.sdk.api.SdkState;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;
import co.ralbevio.mobile.push.sdk.messaging.MessagingPreferences;
import co.ralbevio.mobile.push.sdk.util.HttpHelper;
import co.ralbevio.mobile.push.sdk.util.Logger;
import co.ralbevio.mobile.push.sdk.wi.QueueAlarmListener.QueuedOperationResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.TimeZone;

/**
 * The registration calls to the push server. A registration answers with the user and channel
 * ids, which are stored; the SDK is then REGISTERED.
 */
public class RegistrationManager {
    private static final String TAG = "RegistrationManager";
    /**
     * JSON keys of the request bodies; USER_ID and CHANNEL_ID are also read from the server's
     * answer.
     */
    static final String DEVICE_ID = "deviceId";
    static final String PUSH_TOKEN = "pushToken";
    static final String MESSAGING_SERVICE = "messagingService";
    static final String INVALIDATE_EXISTING_USER = "invalidateExistingUser";
    static final String DEVICE_ATTRIBUTES = "deviceAttributes";
    static final String USER_ID = "userId";
    static final String CHANNEL_ID = "channelId";
    static final String OLD_APP_KEY = "oldAppKey";
    static final String TIMEZONE_ID = "timezoneId";

    /** First start: stores the configured app key, so the registration goes out under it. */
    public static void init(Context context) {
        // Without a stored configuration the app key stays as it was, but the stopped flag below
        // is still cleared.
        MceSdkConfiguration configuration = SdkPreferences.getMceConfiguration(context);
        if (configuration != null) {
            RegistrationPreferences.setAppKey(context, MessagingManager.getAppKey(context, configuration));
        }
        RegistrationPreferences.setSdkStopped(context, false);
    }

    /**
     * Body shared by register and updateRegistration. A failure while reading device attributes is
     * logged and the key is left out, so the request still goes out without them.
     */
    private static JSONObject registrationBody(Context context) throws JSONException {
        JSONObject body = new JSONObject();
        body.put(DEVICE_ID, RegistrationPreferences.getDeviceId(context));
        body.put(PUSH_TOKEN, MessagingPreferences.getRegistrationId(context));
        body.put(MESSAGING_SERVICE, MessagingManager.getServiceName(context));
        body.put(INVALIDATE_EXISTING_USER, RegistrationPreferences.isInvalidateExistingUser(context));
        try {
            body.put(DEVICE_ATTRIBUTES, DeviceAttributes.getDeviceAttributes(context));
        } catch (Exception e) {
            Logger.e(TAG, "Failed to read device attributes", e);
        }
        return body;
    }

    /** POSTs a new registration; on success stores the ids and broadcasts SDK_REGISTERED. */
    static QueuedOperationResult register(Context context) {
        try {
            // A non-2xx answer yields a failed result that carries the response. A network or JSON
            // error yields a failed result with no response at all.
            HttpHelper.Response response = HttpHelper.post(RegistrationPreferences.URL.getRegistrationUrl(context),
                    registrationBody(context).toString());
            if (!isSuccess(response)) {
                Logger.e(TAG, "Registration failed: " + response, "SdReg");
                return new QueuedOperationResult(false, response);
            }
            // The answer must hold string userId and channelId values, or getString throws
            // JSONException and the call counts as failed with no broadcast. A missing channelId
            // leaves the userId already stored.
            storeRegistration(context, new JSONObject(response.getResponseMessage()));
            MessagingManager.broadcastFeedback(context, Constants.Feedback.BroadcastAction.SDK_REGISTERED, null, null);
            return new QueuedOperationResult(true, response);
        } catch (IOException | JSONException e) {
            Logger.e(TAG, "Registration failed", e, "SdReg");
            return new QueuedOperationResult(false);
        }
    }

    /**
     * PUTs the current token, app key and device data for the stored channel. oldAppKey, when set,
     * names the key the channel was registered under. Without a channel this registers anew.
     */
    static QueuedOperationResult updateRegistration(Context context, String oldAppKey) {
        // With no stored channel there is nothing to update, so this falls back to a fresh POST
        // and oldAppKey is not sent.
        if (RegistrationPreferences.getChannelId(context) == null) {
            return register(context);
        }
        try {
            JSONObject body = registrationBody(context);
            // The stored user and channel ids tell the server which registration to change.
            body.put(USER_ID, RegistrationPreferences.getUserId(context));
            body.put(CHANNEL_ID, RegistrationPreferences.getChannelId(context));
            if (oldAppKey != null) {
                body.put(OLD_APP_KEY, oldAppKey);
            }
            HttpHelper.Response response = HttpHelper.put(RegistrationPreferences.URL.getRegistrationUrl(context), body.toString());
            if (!isSuccess(response)) {
                Logger.e(TAG, "Registration update failed: " + response, "SdReg");
                return new QueuedOperationResult(false, response);
            }
            storeRegistration(context, new JSONObject(response.getResponseMessage()));
            // Cleared only once the server has accepted the update; after a failure the stored old
            // key remains.
            RegistrationPreferences.setOldAppKey(context, null);
            MessagingManager.broadcastFeedback(context, Constants.Feedback.BroadcastAction.SDK_REGISTRATION_UPDATED, null, null);
            return new QueuedOperationResult(true, response);
        } catch (IOException | JSONException e) {
            Logger.e(TAG, "Registration update failed", e, "SdReg");
            return new QueuedOperationResult(false);
        }
    }

    /** PUTs the device's time zone id for the stored channel. */
    static QueuedOperationResult updateTimezone(Context context) {
        // Read before the request, but stored only on a 2xx answer. The saved zone therefore
        // always matches the last one the server accepted, e.g. Europe/Paris is saved only after
        // its PUT succeeds.
        String timezone = TimeZone.getDefault().getID();
        try {
            JSONObject body = new JSONObject().put(TIMEZONE_ID, timezone);
            HttpHelper.Response response = HttpHelper.put(RegistrationPreferences.URL.getTimezoneUpdateUrl(context), body.toString());
            if (isSuccess(response)) {
                SdkPreferences.setDeviceTimezone(context, timezone);
                return new QueuedOperationResult(true, response);
            }
            return new QueuedOperationResult(false, response);
        } catch (IOException | JSONException e) {
            Logger.e(TAG, "Time zone update failed", e, "SdReg");
            return new QueuedOperationResult(false);
        }
    }

    /**
     * True for any 2xx code, e.g. 200, 201 or 204; every 3xx, 4xx and 5xx code counts as a
     * failure.
     */
    private static boolean isSuccess(HttpHelper.Response response) {
        return response.getHttpResponseCode() >= 200 && response.getHttpResponseCode() < 300;
    }

    /**
     * Marks the SDK as registered. It stores the server ids, the SDK version and the token the
     * server now holds, clears the stopped and GDPR flags and sets state REGISTERED. Both callers
     * run it before they broadcast, so listeners see the new state.
     */
    private static void storeRegistration(Context context, JSONObject json) throws JSONException {
        RegistrationPreferences.setUserId(context, json.getString(USER_ID));
        RegistrationPreferences.setChannelId(context, json.getString(CHANNEL_ID));
        RegistrationPreferences.setRegisteredSdkVer(context, co.ralbevio.mobile.push.sdk.api.MceSdk.getSdkVerNumber());
        RegistrationClientImpl.setRegisteredVersion(context);
        // The body just sent carried the token read from this same preference, so that token is
        // the one the server now has.
        MessagingPreferences.setServerRegistrationId(context, MessagingPreferences.getRegistrationId(context));
        RegistrationPreferences.setSdkStopped(context, false);
        RegistrationPreferences.setGdpr(context, false);
        RegistrationPreferences.setSdkState(context, SdkState.REGISTERED);
        RegistrationClientImpl.markSdkAsInitiated(context);
        try {
            // A failure to store device attributes is only logged, so the registration still
            // counts as stored.
            DeviceAttributes.storeDeviceAttributes(context, DeviceAttributes.getDeviceAttributes(context));
        } catch (Exception e) {
            Logger.e(TAG, "Failed to store device attributes", e);
        }
        // Reads the ids again from the answer; both keys were already read without error above.
        Logger.d(TAG, "Registered: user " + json.getString(USER_ID) + ", channel " + json.getString(CHANNEL_ID), "SdReg");
    }
}
