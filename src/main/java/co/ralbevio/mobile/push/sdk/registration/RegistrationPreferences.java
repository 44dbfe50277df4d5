/*
 * Stores and reads the SDK's registration state (app keys, channel and user ids, version marks,
 * lifecycle flags and SDK state) as key/value preferences through the inherited Preferences
 * helpers, and builds the registration, timezone and phone-home URLs from those stored values.
 * Each accessor takes a Context and reads or writes one key. Several getters return a non-null
 * default when the key is absent, so callers cannot tell "never stored" from "stored default". The
 * nested RegistrationUrl shares one static instance and reads the stored app key, user id and
 * channel id at call time, so those values should be saved before URLs are built.
 */
package co.ralbevio.mobile.push.sdk.registration;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import co.ralbevio.mobile.push.sdk.MceServerUrl;
import co.ralbevio.mobile.push.sdk.Preferences;
import co.ralbevio.mobile.push.sdk.SdkTags;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.SdkState;
import co.ralbevio.mobile.push.sdk.api.registration.RegistrationDetails;
import co.ralbevio.mobile.push.sdk.util.Logger;

public class RegistrationPreferences extends Preferences implements SdkTags {
    private static final String TAG = "RegistrationPreferences";
    /**
     * The stored key string is "APP_KEY" while every other key is camelCase; changing any of these
     * strings orphans values already saved on devices.
     */
    private static final String APP_KEY = "APP_KEY";
    private static final String OLD_APP_KEY = "oldAppKey";
    private static final String CHANNEL_ID = "channelId";
    private static final String REGISTERED_SDK_VER = "registeredSdkVer";
    private static final String LAST_UPDATED_OS_VER = "lastUpdatedOSVer";
    private static final String LAST_UPDATED_SDK_VER = "lastUpdatedSDKVer";
    private static final String USER_ID = "userId";
    private static final String AUTO_REINITIALIZE = "autoReinitialize";
    private static final String INVALIDATE_EXISTING_USER = "invalidateExistingUser";
    private static final String GDPR = "gdpr";
    private static final String SDK_STOPPED = "sdkStopped";
    private static final String REGISTERED_VERSION = "registeredVersion";
    private static final String SDK_INITIATED = "sdkInitiated";
    private static final String SDK_STATE = "sdkState";


    /**
     * Attribute and parameter names for the registration payload, visible to the rest of the
     * package.
     */
    static final String DEVICE_ATTRIBUTE_APPLICATION_VERSION = "applicationVersion";
    static final String DEVICE_ATTRIBUTE_OS_VERSION = "osVersion";
    static final String DEVICE_ATTRIBUTE_DEVICE_MODEL = "deviceModel";
    static final String DEVICE_ATTRIBUTE_LOCALE = "locale";
    static final String DEVICE_ATTRIBUTE_CARRIER = "carrier";
    static final String DEVICE_ATTRIBUTE_SDK_VERSION = "sdkVersion";
    static final String PARAM_APPKEY = "appKey";

    /**
     * One shared URL builder for the package; it keeps no state of its own here and reads
     * preferences on every call.
     */
    static final RegistrationUrl URL = new RegistrationUrl();

    static void setAppKey(Context context, String appKey) {
        setString(context, APP_KEY, appKey);
    }

    static String getAppKey(Context context) {
        // Returns "" rather than null when no key is stored, unlike getOldAppKey, which returns
        // null.
        return getString(context, APP_KEY, "");
    }

    static String getDeviceId(Context context) {
        // Reads the platform ANDROID_ID from secure settings on each call; nothing is cached or
        // stored under these preferences.
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    static void setOldAppKey(Context context, String appKey) {
        setString(context, OLD_APP_KEY, appKey);
    }

    static String getOldAppKey(Context context) {
        return getString(context, OLD_APP_KEY, null);
    }


    /**
     * Besides persisting, the channel id is also written to the logger's profile, so setting it
     * has a visible side effect in diagnostics.
     */
    static void setChannelId(Context context, String channelId) {
        setString(context, CHANNEL_ID, channelId);
        Logger.writeToProfile("channelId", channelId);
    }

    static String getChannelId(Context context) {
        return getString(context, CHANNEL_ID, null);
    }

    static void setRegisteredSdkVer(Context context, String sdkVersion) {
        setString(context, REGISTERED_SDK_VER, sdkVersion);
    }

    static String getRegisteredSdkVer(Context context) {
        return getString(context, REGISTERED_SDK_VER, null);
    }

    static void setLastUpdatedOSVer(Context context, int osVersion) {
        setInt(context, LAST_UPDATED_OS_VER, osVersion);
    }

    static int getLastUpdatedOSVer(Context context) {
        // When nothing is stored, this returns the running OS level, so a fresh install reads as
        // "already updated for this OS".
        return getInt(context, LAST_UPDATED_OS_VER, Build.VERSION.SDK_INT);
    }

    static void setLastUpdatedSDKVer(Context context, String sdkVersion) {
        setString(context, LAST_UPDATED_SDK_VER, sdkVersion);
    }

    static String getLastUpdatedSDKVer(Context context) {
        // Defaults to the running SDK version number, so an unset value compares equal to the
        // current SDK version.
        return getString(context, LAST_UPDATED_SDK_VER, MceSdk.getSdkVerNumber());
    }

    static void setUserId(Context context, String userId) {
        setString(context, USER_ID, userId);
        Logger.writeToProfile("userId", userId);
    }

    static String getUserId(Context context) {
        return getString(context, USER_ID, null);
    }

    static void setInvalidateExistingUser(Context context, boolean invalidate) {
        setBoolean(context, INVALIDATE_EXISTING_USER, invalidate);
    }

    static boolean isInvalidateExistingUser(Context context) {
        return getBoolean(context, INVALIDATE_EXISTING_USER, false);
    }

    static void setAutoReinitialize(Context context, boolean autoReinitialize) {
        setBoolean(context, AUTO_REINITIALIZE, autoReinitialize);
    }

    static boolean isAutoReinitialize(Context context) {
        // Defaults to true: automatic reinitialization is on until explicitly turned off.
        return getBoolean(context, AUTO_REINITIALIZE, true);
    }

    static void setGdpr(Context context, boolean gdpr) {
        setBoolean(context, GDPR, gdpr);
    }

    public static boolean isGdpr(Context context) {
        return getBoolean(context, GDPR, false);
    }

    static void setSdkStopped(Context context, boolean sdkStopped) {
        setBoolean(context, SDK_STOPPED, sdkStopped);
    }

    public static boolean isSdkStopped(Context context) {
        return getBoolean(context, SDK_STOPPED, false);
    }

    static void setRegisteredVersion(Context context, int version) {
        setInt(context, REGISTERED_VERSION, version);
    }

    static int getRegisteredVersion(Context context) {
        // -1 marks "never registered", since no version was stored.
        return getInt(context, REGISTERED_VERSION, -1);
    }

    static void setSdkInitiated(Context context, boolean sdkInitiated) {
        setBoolean(context, SDK_INITIATED, sdkInitiated);
    }

    static boolean isSdkInitiated(Context context) {
        return getBoolean(context, SDK_INITIATED, false);
    }

    /**
     * sdkState must be non-null: name() on null throws after the log line. The enum's name is
     * stored so getSdkState can map it back.
     */
    static void setSdkState (Context context, SdkState sdkState){
        Logger.d(TAG, "Sdk state is set to " + sdkState, "SdLfck");
        setString(context, SDK_STATE, sdkState.name());
    }

    static SdkState getSdkState (Context context){
        // Absent key yields null rather than a default state. SdkState.valueOf throws
        // IllegalArgumentException if the stored text no longer matches an enum constant name.
        String sdkState = getString(context, SDK_STATE, null);
        if (sdkState == null){
            return null;
        }
        return SdkState.valueOf(sdkState);

    }

    /**
     * Builds versioned ("3.0") endpoint URLs by passing ordered path segments to buildURL;
     * overloads without a baseUrl use getBaseUrl().
     */
    static class RegistrationUrl extends MceServerUrl {
        final static String REGISTRATION_PART = "registration";
        final static String GCM_PART = "gcm";
        final static String PHONE_HOME_PART = "admin";
        final static String TIMEZONEID_PART = "timezoneId";


        final String getRegistrationUrl(String baseUrl, Context context) {
            return getRegistrationUrl(baseUrl, context, null);
        }

        final String getRegistrationUrl(String baseUrl, Context context, String appKey) {
            // A null appKey falls back to the stored key, so getRegistrationUrl(base, ctx) and
            // getRegistrationUrl(base, ctx, null) give the same URL.
            return buildURL(baseUrl, "3.0", REGISTRATION_PART, GCM_PART, appKey == null ? getAppKey(context) : appKey);
        }

        final String getRegistrationUrl(Context context, String appKey) {
            return getRegistrationUrl(getBaseUrl(), context, appKey);
        }

        final String getRegistrationUrl(Context context) {
            return getRegistrationUrl(getBaseUrl(), context);
        }

        final String getTimezoneUpdateUrl(String baseUrl, Context context) {
            // Segments go in the order apps, appKey, users, userId, channels, channelId,
            // timezoneId, all read from these preferences; any unset value is passed as null (app
            // key as "").
            return buildURL(baseUrl, "3.0", "apps", getAppKey(context), "users", getUserId(context), "channels", getChannelId(context), TIMEZONEID_PART);
        }

        final String getTimezoneUpdateUrl(Context context) {
            return getTimezoneUpdateUrl(getBaseUrl(), context);
        }

        final String getPhoneHomeUrl(String baseUrl, Context context) {
            // Unlike the timezone URL, this takes the app key and ids from the registration client
            // rather than straight from these preferences.
            RegistrationDetails registrationDetails = MceSdk.getRegistrationClient().getRegistrationDetails(context);
            return buildURL(baseUrl, "3.0", "apps", MceSdk.getRegistrationClient().getAppKey(context), "users", registrationDetails.getUserId(), "channels", registrationDetails.getChannelId(), PHONE_HOME_PART);
        }

        final String getPhoneHomeUrl(Context context) {
            return getPhoneHomeUrl(getBaseUrl(), context);
        }
    }
}
