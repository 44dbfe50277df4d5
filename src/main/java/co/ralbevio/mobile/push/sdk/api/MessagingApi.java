/*
 * Records a new push token from the messaging service and, once the SDK holds a channel id, queues
 * a registration update so the server learns the new token.
 */
package co.ralbevio.mobile.push.sdk.api;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.messaging.MessagingPreferences;
import co.ralbevio.mobile.push.sdk.registration.RegistrationIntentService;
import co.ralbevio.mobile.push.sdk.util.Logger;

/**
 * Entry for the messaging service's token changes.
 */
public class MessagingApi {
    private static final String TAG = "MessagingApi";

    /**
     * Stores the new push token and queues a registration update so the server gets it; before
     * the first registration the token simply goes out with it.
     */
    public static void reportToken(Context context, String token) {
        Logger.d(TAG, "New push token reported");
        MessagingPreferences.setRegistrationId(context, token);
        // A non-null channel id marks a completed registration; the token is saved before this
        // check, so it is kept even when no update is queued.
        if (MceSdk.getRegistrationClient().getRegistrationDetails(context).getChannelId() != null) {
            RegistrationIntentService.addToQueue(context, RegistrationIntentService.RegistrationType.SDK_REGISTRATION_UPDATE);
        }
    }
}
