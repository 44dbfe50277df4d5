package co.ralbevio.mobile.push.sdk.registration;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.Preferences;
import co.ralbevio.mobile.push.sdk.SdkPreferences;
import co.ralbevio.mobile.push.sdk.api.Constants;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.SdkState;
import co.ralbevio.mobile.push.sdk.api.message.MessageSync;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;
import co.ralbevio.mobile.push.sdk.messaging.MessagingPreferences;
import co.ralbevio.mobile.push.sdk.task.MceSdkTaskScheduler;
import co.ralbevio.mobile.push.sdk.util.HttpHelper;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to phone-home to the server accoring to the configuration and to manage the registration with the server
 */
public class PhoneHomeManager {

    private static final String TAG = "PhoneHomeManager";
    private static final String CHANNEL_ID = "channelId";
    private static final String USER_ID = "userId";
    public static final String PHONE_FREQUENCY_IN_HOURS = "phoneHomeFrequencyHours";

    /**
     * This method is called on app startup. If necessary phone home is triggered.
     */
    public static void onAppStartup(final Context context) {
        // getRegistrationDetails always returns a new object, so only the channel id can be null
        // here; a null channel id means the SDK has not registered yet.
        String channelId = MceSdk.getRegistrationClient().getRegistrationDetails(context).getChannelId();
        Logger.d(TAG, "Phone home on startup - channel id: " + channelId);
        if (channelId != null) {
            long frequencyMs = SdkPreferences.getPhoneHomeInterval(context);
            Logger.d(TAG, "Phone home frequency on startup: " + frequencyMs);
            // A zero interval means no repeating PhoneHomeTask is scheduled (see the reschedule
            // logic in phoneHome), so startup is the only trigger. It runs on the SDK's lifecycle
            // executor, so the HTTP call stays off the caller's thread and follows the start work
            // queued before it (an app key update sets UPDATING there). A non-zero interval leaves
            // phoning home to the repeating task.
            if (frequencyMs == 0) {
                MceSdk.executeOnLifecycleThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(TAG, "Activating phone home on app startup");
                        PhoneHomeManager.phoneHome(context);
                    }
                });
            } else {
                Logger.d(TAG, "Phone home frequency: " + frequencyMs);
            }
        } else {
            Logger.d(TAG, "SDK not registered yet. No phone home");
        }
    }

    /**
     * Phones home
     *
     * @param context Application context
     * @see PhoneHomeManager#phoneHome(Context context, boolean force)
     */
    public static void phoneHome(Context context) {
        phoneHome(context, false);
    }

    /**
     * Phones home
     *
     * @param context Application context
     * @param force Phone home even while the app key is being updated
     * @return Whether the phone-home was successful
     */
    public static boolean phoneHome(Context context, boolean force) {
        Logger.i(TAG, "Attempt to phone home.");
        // While an app key update is in progress (state UPDATING), a normal phone home is skipped.
        // force=true bypasses this check.
        if (!force && SdkState.UPDATING.equals(RegistrationPreferences.getSdkState(context))) {
            Logger.d(TAG, "SDK appkey is being updated. Aborting phone home");
            return false;
        }

        // Read before the request so the server's interval can be compared against it and the task
        // rescheduled only on a change.
        long previousFrequencyMs = SdkPreferences.getPhoneHomeInterval(context);
        try {
            HttpHelper.Response response = HttpHelper.get(RegistrationPreferences.URL.getPhoneHomeUrl(context));
            if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK) {

                JSONObject deviceDetailsJSON = new JSONObject(response.getResponseMessage());

                /** If phone home frequency in the response is different from the frequency in registration preferences do the following:
                 *
                 * save new frequency in configuration & reset the alarm to trigger the next phone-home with the new frequency.
                 */
                // The server gives hours; the interval is stored and compared in milliseconds.
                long newPhoneHomeFrequencyMs = deviceDetailsJSON.optLong(PHONE_FREQUENCY_IN_HOURS, 0) * 60 * 60 * 1000;
                // optString returns an empty string, not null, when a key is absent, so these
                // values are never null.
                String serverRegistrationState = deviceDetailsJSON.optString("registrationState");
                String serverDeviceTokenId = deviceDetailsJSON.optString("deviceToken");
                String serverUserState = deviceDetailsJSON.optString("userState");
                String serverChannelState = deviceDetailsJSON.optString("channelState");
                String sdkDeviceTokenId = MessagingPreferences.getRegistrationId(context);
                final boolean serverMessagingServiceRegistered = MessagingPreferences.isServerMessagingServiceRegistered(context);

                Logger.d(TAG, "Server registration state: " + serverRegistrationState);
                Logger.d(TAG, "Server device token: " + serverDeviceTokenId);
                Logger.d(TAG, "Server user state: " + serverUserState);
                Logger.d(TAG, "Sdk device token: " + sdkDeviceTokenId);
                Logger.d(TAG, "SDK token was registered: " + serverMessagingServiceRegistered);

                // A missing phoneHomeFrequencyHours key reads as 0, which also counts as a change
                // when the stored value is non-zero.
                if (newPhoneHomeFrequencyMs != previousFrequencyMs) {
                    // Saving the updated frequency to the configuration and reset the alarm manager repeating task
                    SdkPreferences.setPhoneHomeInterval(context, newPhoneHomeFrequencyMs);

                    // Cancel first so at most one repeating task exists. With 0, none is restarted
                    // and phone home falls back to app startup.
                    MceSdkTaskScheduler.cancel(context, PhoneHomeTask.getInstance());
                    if (newPhoneHomeFrequencyMs != 0) {
                        MceSdkTaskScheduler.startRepeatingTask(context, PhoneHomeTask.getInstance(), null, false);
                    }

                }

                // Only adopts the server token when the SDK holds an empty one; an existing SDK
                // token is never overwritten here.
                if (sdkDeviceTokenId.isEmpty() && serverDeviceTokenId != null) {
                    // the SDK has no token: take the server's one
                    Logger.d(TAG, "Updating device token from " + sdkDeviceTokenId + " to " + serverDeviceTokenId);
                    MessagingPreferences.setRegistrationId(context, serverDeviceTokenId);
                }

                // An unknown channel restarts the SDK and returns at once, so user and channel ids
                // from this response are not stored.
                if ("unknown".equals(serverChannelState)) {
                    Logger.d(TAG, "Channel state is unknown...");
                    restartSdk(context);
                    return true; //aborting phone home
                }

                // handle gdpr right to be forgotten
                if ("deleted".equals(serverUserState)) {
                    Logger.d(TAG, "User is deleted...");
                    // The GDPR flag is stored before either branch. Without auto reinitialize the
                    // SDK is stopped and the stopped flag is persisted.
                    RegistrationClientImpl.setGdpr(context, true);
                    if (RegistrationPreferences.isAutoReinitialize(context)) {
                        restartSdk(context);
                    } else {
                        stopSdk(context);
                        RegistrationPreferences.setSdkStopped(context, true);
                    }
                    return true; //aborting phone home
                } else if ("unregistered".equals(serverRegistrationState)) {
                    // An unregistered server state restarts the SDK only if it holds a token. With
                    // no token it falls through and the ids below are still processed.
                    if (sdkDeviceTokenId != null && !sdkDeviceTokenId.isEmpty()) {
                        Logger.d(TAG, "Device is unregistered on server and registered in SDK data. Restarting SDK...");
                        restartSdk(context);
                        return true; //aborting phone home
                    }
                } else if (serverMessagingServiceRegistered) {
                    // Reached only when the user is not deleted and the device is not
                    // unregistered. The server token is always recorded; a mismatch queues a
                    // delivery channel update.
                    MessagingPreferences.setServerRegistrationId(context, serverDeviceTokenId);
                    if (!sdkDeviceTokenId.equals(serverDeviceTokenId)) {
                        Logger.d(TAG, "Unmatched registration token. SDK: " + sdkDeviceTokenId + ", server: " + serverDeviceTokenId);
                        Logger.d(TAG, "Updating delivery channel registration...");
                        RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.DELIVERY_CHANNEL_REGISTRATION_UPDATE);
                    }
                }

                /** if User ID in response is not null do the following: if the user id is different from the user id in registration
                 * preferences then update the user id in the registration preferences
                 */
                String userId = deviceDetailsJSON.getString(USER_ID);
                // Set when the user id changes, so a change still triggers the broadcast and sync
                // even if the channel id is unchanged.
                boolean userIdUpdated = false;
                // getString throws JSONException when the key is absent, so a missing userId ends
                // in the catch block and returns false.
                if (userId != null) {
                    Logger.d(TAG, "Found user id in response: " + userId);
                    String currUserId = RegistrationPreferences.getUserId(context);
                    if (!userId.equals(currUserId)) {
                        Logger.d(TAG, "Replacing current user id: " + currUserId);
                        RegistrationPreferences.setUserId(context, userId);
                        userIdUpdated = true;
                    }
                } else {
                    Logger.d(TAG, "No user id was found in response");
                    return false;
                }

                /** if Channel ID in response is not null do the following:
                 * if the channel id is different from the Channel ID in registration
                 * preferences then update the Channel ID in the registration preferences
                 */
                userId = deviceDetailsJSON.getString(CHANNEL_ID);
                // From here userId holds the channel id from the response.
                Logger.d(TAG, "Found channel id in response: " + userId);
                if (userId != null) {
                    String currChannelId = RegistrationClientImpl.getChannelId(context);
                    if (!userId.equals(currChannelId)) {
                        Logger.d(TAG, "Replacing current channel id: " + currChannelId);
                        RegistrationPreferences.setChannelId(context, userId);
                    } else {
                        // Neither id changed, so no broadcast or message sync is issued.
                        if (!userIdUpdated) {
                            return true;
                        }
                    }

                    // Only reached when the user id or channel id changed.
                    MessagingManager.broadcastFeedback(context, Constants.Feedback.BroadcastAction.SDK_REGISTRATION_CHANGED, null, null);

                    // The override flag is stored before syncMessages is requested.
                    Preferences.setBoolean(context, "MCE_CAN_SYNC_OVERRIDE", true);
                    MessageSync.syncMessages(context, null);

                    return true;
                } else {
                    Logger.d(TAG, "No channel id was found in response");
                    return false;
                }
            } else {
                // phone home failed
                Logger.e(TAG, "Error phoning home: " + response);
                if (response != null) {
                    Logger.e(TAG, "HTTP CODE=" + response.getHttpResponseCode() + " ,HTTP Response= " + response.getHttpResponseMessage());
                }
                return false;
            }

        } catch (JSONException ex) {
            Logger.e(TAG, "Error while phoning home", ex);
        } catch (MalformedURLException ex) {
            Logger.e(TAG, "Error while phoning home. Malformed registration URL.", ex);
        } catch (IOException ex) {
            Logger.e(TAG, "Error while phoning home", ex);
        }
        return false;
    }

    /**
     * The MceSdk method is looked up by name and made accessible, so renaming it or changing its
     * parameters breaks this only at runtime. Any failure, including one thrown by the invoked
     * method, is only logged.
     */
    protected static void stopSdk(Context context) {
        try {
            Method stopSdk = MceSdk.class.getDeclaredMethod("stopSdk", Context.class, boolean.class);
            stopSdk.setAccessible(true);
            stopSdk.invoke(null, context, true);
        } catch (Exception e) {
            Logger.e(TAG, "Failed to stop sdk", e);
        }
    }

    /**
     * Same reflective call pattern as stopSdk; failures are logged and not rethrown.
     */
    protected static void restartSdk(Context context) {
        try {
            Method restart = MceSdk.class.getDeclaredMethod("restart", Context.class);
            restart.setAccessible(true);
            restart.invoke(null, context);
        } catch (Exception e) {
            Logger.e(TAG, "Failed to restart sdk", e);
        }
    }

}
