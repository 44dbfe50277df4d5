/*
 * Receives Firebase Cloud Messaging callbacks and hands push data to the SDK. For each incoming
 * message it first sets up the SDK through reflection and makes sure MessagingManager holds the
 * Fcm implementation. It then lets the Firebase base class run before converting the message.
 * handleMessage copies the data map into a Bundle and forwards it as Intent extras, but only when
 * the device has a channel id and the data carries an "alert" key; isMceMessage applies the same
 * "alert" test. A token refresh is reported only for a registered device whose stored token
 * differs from the new one.
 */
package co.ralbevio.mobile.push.sdk.messaging.fcm;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.SdkTags;
import co.ralbevio.mobile.push.sdk.api.MceApplication;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.MceSdkConfiguration;
import co.ralbevio.mobile.push.sdk.api.MessagingApi;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;
import co.ralbevio.mobile.push.sdk.util.Logger;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Method;
import java.util.Map;

public class FcmMessagingService extends FirebaseMessagingService implements SdkTags{
    private static final String TAG = "Fcm";

	@Override
    public void onMessageReceived(RemoteMessage message) {
        // Runs first so the SDK is set up before the messaging implementation and registration
        // details are read below.
        initSdk(getApplication());
        // Writes the FCM setting only when the current implementation is not already an Fcm
        // instance, so it is not rewritten on every message.
        if (!(MessagingManager.getMessagingServiceImpl(getApplicationContext()) instanceof Fcm)) {
            MessagingManager.setMessagingServiceImpl(getApplicationContext(), MceSdkConfiguration.MessagingService.fcm);
        }
		// Any failure in the base class or in forwarding is logged rather than thrown back to
		// Firebase.
		try {
			super.onMessageReceived(message);
            handleMessage(getApplicationContext(), message);
		}
		catch (Throwable e) {
			Logger.e(TAG, "Failed handleMessage", e, "MsgSvc");
		}

	}

	@Override
	public void onNewToken(String token) {
		try {
            // A null channel id means the device is not registered yet, so the new token is not
            // reported from here.
            if (MceSdk.getRegistrationClient().getRegistrationDetails(getApplicationContext()).getChannelId() != null) {
                final String oldRegId = MceSdk.getRegistrationClient().getRegistrationDetails(getApplicationContext()).getPushToken();
                Logger.d(TAG, "Fcm onToken refresh: current token: " + oldRegId + " new token: " + token,  "MsgSvc");
                // Null-safe inequality: reports when the token went from set to null or when a
                // non-null token differs from the stored one; null followed by null reports
                // nothing.
                if ((token == null && oldRegId != null) || (token != null && !token.equals(oldRegId))) {
                    Logger.d(TAG, "Fcm onToken refresh: token update detected",  "MsgSvc");
                    MessagingApi.reportToken(getApplicationContext(), token);
                }
            }
		}
		catch (Throwable e) {
			Logger.e(TAG, "Failed onTokenRefresh", e, "MsgSvc");
		}
	}


	public static void handleMessage(Context context, RemoteMessage message) {
        // Messages for a device without a channel id are dropped without being forwarded.
        if (MceSdk.getRegistrationClient().getRegistrationDetails(context).getChannelId() == null) {
            return;
        }
        RemoteMessage.Notification notif = message.getNotification();

        Logger.d(TAG, "Message received: " + message.getFrom() + ", " + message.getMessageId() + " , " + message.getMessageType() + " , " + (notif != null ? notif.getBody() : "NULL"));

        Map<String, String> data = message.getData();
        if (message.getData() != null) {
            Logger.d(TAG, "data size: " + data.size(), "MsgSvc");
            Bundle b = new Bundle();
            // Every data entry is copied as a string extra, so the SDK side receives the same key
            // set, including "alert".
            for (String key : data.keySet()) {
                b.putString(key, data.get(key));
                Logger.d(TAG, "Message data key " + key + " = " + data.get(key), "MsgSvc");
            }

            // Only payloads with an "alert" key are forwarded; other data messages stop here after
            // logging.
            if (data.containsKey("alert")) {
                Intent intent = new Intent();
                intent.putExtras(b);
                Logger.d(TAG, "Forwarding message to sdk", "MsgSvc");
                MessagingManager.handleReceivedMassages(context, intent);
            }
        }
    }

    public static boolean isMceMessage(RemoteMessage message) {
        // Returns false when there is no data map.
        if (message.getData() != null) {
            return message.getData().containsKey("alert");
        }
        return false;
    }

    // Invokes the non-public MceApplication.initVerification through reflection
    private void initSdk(Application app) {
        try {
            Method verifySdkMethod = MceApplication.class.getDeclaredMethod("initVerification", Application.class);
            verifySdkMethod.setAccessible(true);
            // The target is null because the method is invoked as a static method; lookup or
            // invocation failures are logged and message handling continues.
            verifySdkMethod.invoke(null, app);
        } catch (Exception e) {
            Logger.e(TAG, "Failed to init sdk", e, "MsgSvc");
        }

    }

}
