/*
 * Wraps the shared preferences for messaging: the push token with the app version it belongs to,
 * the token last given to the server, an enabled flag and the last configured service name. Each
 * getter supplies a default for the case where nothing was ever written.
 */
package co.ralbevio.mobile.push.sdk.messaging;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.Preferences;
import co.ralbevio.mobile.push.sdk.registration.RegistrationClientImpl;

/** The push token, the token the server holds, and whether messaging is on. */
public class MessagingPreferences extends Preferences {
    private static final String REGISTRATION_ID = "registrationId";
    private static final String SERVER_REGISTRATION_ID = "serverRegistrationId";
    private static final String MESSAGING_SERVICE_ENABLED = "messagingServiceEnabled";
    private static final String APPLICATION_VERSION = "applicationVersion";
    private static final String SERVICE_NAME = "messagingServiceName";

    /** The push token; "" when there is none. */
    public static String getRegistrationId(Context context) {
        return getString(context, REGISTRATION_ID, "");
    }

    /** Stores the token with the app version it was obtained for. */
    public static void setRegistrationId(Context context, String registrationId) {
        // Both values are written one after the other, so the stored version refers to the most
        // recently saved token.
        setString(context, REGISTRATION_ID, registrationId);
        setInt(context, APPLICATION_VERSION, RegistrationClientImpl.getVersion(context));
    }

    public static String getServerRegistrationId(Context context) {
        return getString(context, SERVER_REGISTRATION_ID, "");
    }

    public static void setServerRegistrationId(Context context, String registrationId) {
        setString(context, SERVER_REGISTRATION_ID, registrationId);
    }

    /** True once the server has been given a token. */
    public static boolean isServerMessagingServiceRegistered(Context context) {
        // A stored empty string counts the same as nothing stored.
        return !getServerRegistrationId(context).isEmpty();
    }

    public static boolean isMessagingServiceEnabled(Context context) {
        return getBoolean(context, MESSAGING_SERVICE_ENABLED, false);
    }

    public static void setMessagingServiceEnabled(Context context, boolean enabled) {
        setBoolean(context, MESSAGING_SERVICE_ENABLED, enabled);
    }

    public static int getApplicationVersionNumber(Context context) {
        // Integer.MIN_VALUE marks that no token was ever saved here. It differs from any version
        // code Android allows, which must be positive.
        return getInt(context, APPLICATION_VERSION, Integer.MIN_VALUE);
    }

    /**
     * Null until handleUpdatedConfig first stores a name.
     */
    static String getServiceName(Context context) {
        return getString(context, SERVICE_NAME, null);
    }

    static void setServiceName(Context context, String name) {
        setString(context, SERVICE_NAME, name);
    }
}
