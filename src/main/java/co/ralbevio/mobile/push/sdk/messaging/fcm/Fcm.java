/*
 * Supplies FCM as the messaging service. Its name is the fcm enum constant, and init asks Firebase
 * for the current token asynchronously, reporting it through MessagingApi only when it differs
 * from the stored one.
 */
package co.ralbevio.mobile.push.sdk.messaging.fcm;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.api.MceSdkConfiguration;
import co.ralbevio.mobile.push.sdk.api.MessagingApi;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;
import co.ralbevio.mobile.push.sdk.messaging.MessagingPreferences;
import co.ralbevio.mobile.push.sdk.util.Logger;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Firebase Cloud Messaging. On start it asks FCM for the current token, so that the first
 * registration (or an update after it) carries it: FcmMessagingService.onNewToken reports only
 * tokens that change once the SDK has a channel.
 */
public class Fcm implements MessagingManager.MessagingServiceImpl {
    private static final String TAG = "Fcm";

    @Override
    public String getName() {
        return MceSdkConfiguration.MessagingService.fcm.name();
    }

    @Override
    public void init(final Context context, MceSdkConfiguration configuration) {
        // The sender id is only logged; the token request itself does not use it.
        Logger.d(TAG, "FCM messaging for sender " + configuration.getSenderId(), "MsgSvc");
        try {
            // The listener runs later, after init has returned. A failed token task reaches no
            // handler here, because only success is listened for.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String token) {
                    // Comparing with the stored token avoids reporting the same token again on
                    // every start; a null token is ignored.
                    if (token != null && !token.equals(MessagingPreferences.getRegistrationId(context))) {
                        MessagingApi.reportToken(context, token);
                    }
                }
            });
        } catch (RuntimeException | LinkageError e) {
            // No Firebase app in this process (the app has no Firebase configuration, or Google's
            // libraries are absent): the token comes only through FcmMessagingService.onNewToken.
            Logger.e(TAG, "FCM token unavailable: " + e, "MsgSvc");
        }
    }
}
