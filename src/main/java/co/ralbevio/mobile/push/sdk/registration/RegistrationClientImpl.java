package co.ralbevio.mobile.push.sdk.registration;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import co.ralbevio.mobile.push.sdk.SdkManifestVerifier;
import co.ralbevio.mobile.push.sdk.SdkPreferences;
import co.ralbevio.mobile.push.sdk.api.MceSdkConfiguration;
import co.ralbevio.mobile.push.sdk.api.SdkState;
import co.ralbevio.mobile.push.sdk.api.attribute.Attribute;
import co.ralbevio.mobile.push.sdk.api.registration.RegistrationClient;
import co.ralbevio.mobile.push.sdk.api.registration.RegistrationDetails;
import co.ralbevio.mobile.push.sdk.attributes.AttributesQueueConsumer;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;
import co.ralbevio.mobile.push.sdk.messaging.MessagingPreferences;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;

/**
 * Keeps registration state in RegistrationPreferences and MessagingPreferences and queues server
 * work through RegistrationIntentService.
 */
public class RegistrationClientImpl implements RegistrationClient {

    private static final String TAG = "RegistrationClient";
    private final Executor lifecycleEventsExecutor;

    public RegistrationClientImpl(Executor lifecycleEventsExecutor) {
        this.lifecycleEventsExecutor = lifecycleEventsExecutor;
    }

    @Override
    public void start(final Context context, final MceSdkConfiguration mceSdkConfiguration) {
        Logger.d(TAG, "Started with configuration: " + mceSdkConfiguration);

        // All start work runs on the lifecycle executor, so start returns before configuration is
        // applied or registration is queued.
        lifecycleEventsExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "SDK onStart");
                // Logging and session settings are applied first so the steps below run with them.
                initMCEProperties(context, mceSdkConfiguration);
                SdkManifestVerifier.verifyManifest(context, mceSdkConfiguration.getMessagingService());

                SdkState sdkState = RegistrationPreferences.getSdkState(context);

                // UNREGISTERED means a first start: initialise and queue a full registration.
                // Every other state compares the stored configuration with the current one
                // instead.
                if (SdkState.UNREGISTERED.equals(sdkState)) {
                    initSdk(mceSdkConfiguration, context);
                    // adding registration request
                    RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.SDK_REGISTRATION);
                    Logger.d(TAG, "Sdk registration initiated");
                } else {
                    checkIfSdkWasUpdated(mceSdkConfiguration, context);
                }

                if (!MessagingManager.isEnabledInMCEProperties(context, mceSdkConfiguration)) {
                    Logger.w(TAG, "Delivery channel " + MessagingManager.getServiceName(context) + " is not enabled in mce.properties");
                }
                Logger.d(TAG, "SDK onStart end");
            }
        });
    }

    @Override
    public String getAppKey(Context context) {
        return RegistrationPreferences.getAppKey(context);
    }

    @Override
    public RegistrationDetails getRegistrationDetails(Context context) {
        return new RegistrationDetailsImpl(
                RegistrationPreferences.getChannelId(context),
                RegistrationPreferences.getUserId(context),
                MessagingManager.getRegistrationId(context));
    }

    @Override
    public boolean isSdkInitiated(Context context) {
        if (RegistrationPreferences.isSdkInitiated(context)) {
            return true;
        }

        // A stored channel id counts as initiated, and the flag is persisted so later calls return
        // from the first check.
        if (getRegistrationDetails(context).getChannelId() != null) {
            markSdkAsInitiated(context);
            return true;
        }
        return false;
    }

    @Override
    public SdkState getSdkState(Context context) {
        return RegistrationPreferences.getSdkState(context);
    }

    public static void markSdkAsInitiated(Context context) {
        RegistrationPreferences.setSdkInitiated(context, true);
    }

    public String getStoredRegistrationId(Context context) {
        return MessagingPreferences.getRegistrationId(context);
    }

    public int getApplicationVersionNumber(Context context) {
        return MessagingPreferences.getApplicationVersionNumber(context);
    }

    public String getRegisteredSdkVer(Context context) {
        return RegistrationPreferences.getRegisteredSdkVer(context);
    }

    public void setRegisteredSdkVer(Context context, String sdkVer) {
        RegistrationPreferences.setRegisteredSdkVer(context, sdkVer);
    }

    public void setAppKey(Context context, String appKey) {
        RegistrationPreferences.setAppKey(context, appKey);
    }

    private void initSdk(MceSdkConfiguration mceSdkConfiguration, Context context) {
        // this is the first SDK start
        Logger.d(TAG, "Application is opened for the first time");
        // Marks the first-open as done so this path is not repeated.
        SdkPreferences.setAppOpenFirstTime(context, false);
        // init pushNotifications
        MessagingManager.initialiseComponents(context, mceSdkConfiguration);
        RegistrationManager.init(context);
        MessagingPreferences.setMessagingServiceEnabled(context, MessagingManager.isEnabledInMCEProperties(context, mceSdkConfiguration));
        Logger.d(TAG, "Sdk initiated");
    }

    private void checkIfSdkWasUpdated(MceSdkConfiguration mceSdkConfiguration, Context context) {
        Logger.d(TAG, "Application was opened before " + mceSdkConfiguration);

        // The previous value is read before being overwritten so the two can be compared further
        // down.
        boolean serviceWasEnabled = MessagingPreferences.isMessagingServiceEnabled(context);
        boolean isServiceEnabled = MessagingManager.isEnabledInMCEProperties(context, mceSdkConfiguration);
        MessagingPreferences.setMessagingServiceEnabled(context, isServiceEnabled);

        String currentPhoneHomeAppKey = RegistrationPreferences.getAppKey(context);
        String oldAppKey = RegistrationPreferences.getOldAppKey(context);
        String newPhoneHomeAppKey = MessagingManager.getAppKey(context, mceSdkConfiguration);

        // update with new app key if available and different from previous app key
        Logger.d(TAG, "Comparing app keys: old: " + currentPhoneHomeAppKey + " new: " + newPhoneHomeAppKey);
        // A null stored app key skips this branch and falls through to the old-key check. The old
        // key is only set by updateAppKey when a channel id exists.
        if ((currentPhoneHomeAppKey != null) && (!currentPhoneHomeAppKey.equals(newPhoneHomeAppKey))) {
            // Runs before updateAppKey so a changed delivery channel clears the registration id
            // before the update is queued. Its result is ignored because an update is queued
            // anyway.
            checkForDeliveryChannelUpdate(mceSdkConfiguration, context);
            updateAppKey(currentPhoneHomeAppKey, newPhoneHomeAppKey, context);
        } else if (oldAppKey != null && !oldAppKey.equals(newPhoneHomeAppKey)) {
            // appkey was not initially registered and now a new appkey was found. updating the new appkey will be handled here
            Logger.d(TAG, "Old appkey detected: " + oldAppKey + " issuing appkey update...");
            checkForDeliveryChannelUpdate(mceSdkConfiguration, context);
            updateAppKey(oldAppKey, newPhoneHomeAppKey, context);
        } else {
            // With no app key change, a registration update is queued only if the delivery channel
            // changed or messaging was enabled or disabled.
            if (checkForDeliveryChannelUpdate(mceSdkConfiguration, context)) {
                // channel was updated. adding registration update request.
                RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.SDK_REGISTRATION_UPDATE);
            } else if (serviceWasEnabled != isServiceEnabled) { // Checking if SDK should be registered again
                RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.SDK_REGISTRATION_UPDATE);
            }
        }

        //Device attributes
        updateDeviceAttributes(context);
    }

    private boolean checkForDeliveryChannelUpdate(MceSdkConfiguration mceSdkConfiguration, Context context) {
        // Components are initialised before handleUpdatedConfig compares the configuration.
        MessagingManager.initialiseComponents(context, mceSdkConfiguration);
        if (MessagingManager.handleUpdatedConfig(mceSdkConfiguration, context)) {
            Logger.d(TAG, "Delivery channel update detected. Setting registration id to null");
            // Clearing the id makes the next registration update obtain a new token for the new
            // channel.
            MessagingPreferences.setRegistrationId(context, null);
            return true;
        }
        return false;
    }

    private void initMCEProperties(Context context, MceSdkConfiguration mceSdkConfiguration) {
        // apply the mce properties configuration
        Logger.setLogLevel(mceSdkConfiguration.getLogLevel());
        Logger.setLogToFile(mceSdkConfiguration.isLogFile());
        SdkPreferences.setSessionTrackingEnabled(context, mceSdkConfiguration.isSessionsEnabled());
        // Both the tracking interval and the session duration come from the same session timeout
        // value.
        SdkPreferences.setSessionTrackingInterval(context, mceSdkConfiguration.getSessionTimeoutInMillis());
        SdkPreferences.setSessionDuration(context, mceSdkConfiguration.getSessionTimeoutInMillis());
    }

    private void updateDeviceAttributes(Context context) {
        try {
            Logger.d(TAG, "Comparing device attributes...");
            List<Attribute> mobileDeviceAttributes = DeviceAttributes.getUpdatedAttributes(context);
            // No attribute update is queued when nothing changed.
            if (!mobileDeviceAttributes.isEmpty()) {
                AttributesQueueConsumer.addToQueue(context, mobileDeviceAttributes, true, true, null);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.e(TAG, "Failed to retrieve device attributes", ex);
        } catch (JSONException ex) {
            Logger.e(TAG, "Failed to update device attributes", ex);
        }
    }

    private void updateAppKey(String currentPhoneHomeAppKey, String newPhoneHomeAppKey, Context context) {
        // UPDATING is set first, so phone homes that are not forced abort until the state changes.
        RegistrationPreferences.setSdkState(context, SdkState.UPDATING);

        // The new key is stored whether or not a registration exists.
        RegistrationPreferences.setAppKey(context, newPhoneHomeAppKey);
        if (getRegistrationDetails(context).getChannelId() != null) {
            // updating AppKey
            Logger.d(TAG, "Updating appKey from " + currentPhoneHomeAppKey + " to " + newPhoneHomeAppKey);
            // The previous key is kept and sent as the "appKey" argument so the registration
            // update carries both keys. This also makes isSdkUpdating return true.
            RegistrationPreferences.setOldAppKey(context, currentPhoneHomeAppKey);

            Map<String, String> eventArgs = new HashMap<String, String>();
            eventArgs.put("appKey", currentPhoneHomeAppKey);

            RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.SDK_REGISTRATION_UPDATE, eventArgs);

        } else {
            Logger.d(TAG, "New appKey " + newPhoneHomeAppKey + " with no current registration");
            // With no channel id, a full registration is queued instead of an update.
            RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.SDK_REGISTRATION);
        }
    }

    /**
     * Set to <em>true</em> if, when registering this client, the client should ask to invalidate
     * any existing user with the same alias id and create a new one instead.
     * @param context
     * @param invalidateExistingUser
     */
    public static void setInvalidateExistingUser(Context context, boolean invalidateExistingUser) {
        RegistrationPreferences.setInvalidateExistingUser(context, invalidateExistingUser);
    }

    /**
     * Set <em>true</em> if the SDK should re-register automatically after a GDPR wipe.
     * @param context
     * @param autoReinitialize
     */
    public static void setAutoReinitialize(Context context, boolean autoReinitialize) {
        RegistrationPreferences.setAutoReinitialize(context, autoReinitialize);
    }

    /**
     * Sets the GDPR wipe flag.
     * @param context
     * @param gdpr <em>true</em> for GDPR wipe.
     */
    public static void setGdpr(Context context, boolean gdpr) {
        RegistrationPreferences.setGdpr(context, gdpr);
    }

    /**
     * Sets the SDK stopped state and marks the SDK as not initiated.
     *
     * The stopped state is set to <em>true</em> by a GDPR wipe if auto-initialize isn't enabled.
     * To manually enable auto-initialize, call {@link #setAutoReinitialize(Context, boolean)}
     * with a value <em>true</em>.
     * @param context
     * @param stopped <em>true</em> for stopped state.
     */
    public static void setSdkStopped(Context context, boolean stopped) {
        RegistrationPreferences.setSdkStopped(context, stopped);
        // Clears initiated as well. isSdkInitiated still returns true afterwards if a channel id
        // remains stored.
        RegistrationPreferences.setSdkInitiated(context,false);
    }

    /**
     * Returns <em>true</em> if the SDK is to ask the server to invalidate the user login
     * in order to create a new one on register.
     * @param context
     * @return Boolean value indicating if user is to be invalidated.
     */
    public static boolean isInvalidateExistingUser(Context context) {
        return RegistrationPreferences.isInvalidateExistingUser(context);
    }

    /**
     * Returns <em>true</em> if this is a GDPR wipe request (aka "forget user").
     * @param context
     * @return Boolean value indicating if it's a gdpr request.
     */
    public static boolean isGdpr(Context context) {
        return RegistrationPreferences.isGdpr(context);
    }

    /**
     * Returns <em>true</em> if the SDK is stopped.
     * @param context
     * @return Boolean value indicating if sdk is stopped
     */
    public static boolean isSdkStopped(Context context) {
        // With no stored state, the separate stopped flag decides; otherwise only STOPPED counts
        // as stopped.
        if(RegistrationPreferences.getSdkState(context) == null) {
           return RegistrationPreferences.isSdkStopped(context);
        }else{
            return SdkState.STOPPED.equals(RegistrationPreferences.getSdkState(context));
        }
    }

    public static void setRegisteredVersion(Context context) {
        int version = getVersion(context);
        Logger.d(TAG, "Setting registered version to " + version);

        RegistrationPreferences.setRegisteredVersion(context, version);
    }

    public static int getRegisteredVersion(Context context) {
        int version = RegistrationPreferences.getRegisteredVersion(context);
        Logger.d(TAG, "regigistered version is " + version);
        return version;
    }

    public static int getVersion(Context context) {
        int version = 0;
        try {
            // Returns 0 if the package lookup fails.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
        }

        return version;
    }

    /**
     * Returns the stored old app key.
     * @see RegistrationPreferences#getOldAppKey(Context context)
     */
    public static String getOldAppKey(Context context) {
        return RegistrationPreferences.getOldAppKey(context);
    }

    /**
     * Gets the channel ID. Null is returned if registration hasn't succeeded.
     * @param context
     * @return The registration instance's channel ID
     */
    public static String getChannelId(Context context) {
        return RegistrationPreferences.getChannelId(context);
    }

    public static boolean isSdkUpdating(Context context) {
        // True as long as an old app key is stored, regardless of the current SdkState.
        return RegistrationPreferences.getOldAppKey(context) != null;
    }

    public static void setSdkState(Context context, SdkState state) {
        RegistrationPreferences.setSdkState(context, state);
    }
}
