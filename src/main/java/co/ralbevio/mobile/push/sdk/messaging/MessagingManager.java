/*
 * Keeps one messaging service implementation per process, created lazily and always an Fcm
 * instance, and routes the SDK's feedback to the app as broadcasts limited to the app's package.
 * Received push intents go first to the alert processor and, only if that succeeds, are
 * rebroadcast to the app with the same extras. Stored preferences supply the token and the last
 * configured service name, which handleUpdatedConfig compares against the configuration.
 */
package co.ralbevio.mobile.push.sdk.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.api.Constants;
import co.ralbevio.mobile.push.sdk.api.MceSdkConfiguration;
import co.ralbevio.mobile.push.sdk.messaging.fcm.Fcm;
import co.ralbevio.mobile.push.sdk.notification.AlertProcessor;
import co.ralbevio.mobile.push.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The messaging service in use, the SDK's feedback broadcasts to the app, and the hand-over of
 * received messages to the alert processor.
 */
public class MessagingManager {
    private static final String TAG = "MessagingManager";
    public static final String NOTIFIER_ACTION = "co.ralbevio.mobile.push.sdk.NOTIFIER";
    public static final String FEEDBACK_KEY = "FEEDBACK_KEY";
    public static final String BUNDLE_EXTRAS = "co.ralbevio.mobile.push.sdk.BUNDLE_EXTRAS";
    public static final String ERROR_ID_EXTRA = "co.ralbevio.mobile.push.sdk.ERROR_ID_EXTRA";

    /** A push channel the SDK can receive messages through. */
    public interface MessagingServiceImpl {
        String getName();

        void init(Context context, MceSdkConfiguration configuration);
    }

    /**
     * Shared across callers; reads and writes go through the two synchronized methods, so only one
     * instance is created.
     */
    private static MessagingServiceImpl messagingService;

    /** Sends the NOTIFIER broadcast the app's receiver hands to EventBroadcastUtil. */
    public static void broadcastFeedback(Context context, Constants.Feedback.BroadcastAction action, Bundle extras, String errorId) {
        Intent intent = new Intent(NOTIFIER_ACTION);
        // Setting the package keeps the broadcast inside the app's own package instead of reaching
        // any receiver of this action.
        intent.setPackage(context.getPackageName());
        // The action travels by its enum name, so receivers compare against name() strings. Extras
        // and the error id are attached only when non-null.
        intent.putExtra(FEEDBACK_KEY, action.name());
        if (extras != null) {
            intent.putExtra(BUNDLE_EXTRAS, extras);
        }
        if (errorId != null) {
            intent.putExtra(ERROR_ID_EXTRA, errorId);
        }
        Logger.d(TAG, "Broadcasting feedback " + action, "BrdCst");
        context.sendBroadcast(intent);
    }

    /**
     * Returns whatever token is stored, empty when there is none, without asking the service.
     */
    public static String getRegistrationId(Context context) {
        return MessagingPreferences.getRegistrationId(context);
    }

    public static String getServiceName(Context context) {
        return getMessagingServiceImpl(context).getName();
    }

    public static String getAppKey(Context context, MceSdkConfiguration configuration) {
        return configuration.getAppKey();
    }

    /**
     * The implementation is fixed before init runs, so init always acts on the instance that later
     * calls will see.
     */
    public static void initialiseComponents(Context context, MceSdkConfiguration configuration) {
        setMessagingServiceImpl(context, configuration.getMessagingService());
        getMessagingServiceImpl(context).init(context, configuration);
    }

    /** True when the configured service differs from the one stored; the new one is stored. */
    public static boolean handleUpdatedConfig(MceSdkConfiguration configuration, Context context) {
        // Example: stored "fcm" and configured "fcm" give false. The first run has nothing stored,
        // so it also gives false, though the name is then written. Because the configured name is
        // saved on every call, a change is reported only once.
        String stored = MessagingPreferences.getServiceName(context);
        String configured = configuration.getMessagingService().name();
        MessagingPreferences.setServiceName(context, configured);
        return stored != null && !stored.equals(configured);
    }

    public static boolean isEnabledInMCEProperties(Context context, MceSdkConfiguration configuration) {
        return configuration.isMessagingEnabled();
    }

    /**
     * The context is not used; the first call creates the Fcm instance.
     */
    public static synchronized MessagingServiceImpl getMessagingServiceImpl(Context context) {
        if (messagingService == null) {
            messagingService = new Fcm();
        }
        return messagingService;
    }

    /**
     * Whatever service is passed, the held instance ends up an Fcm, and an existing Fcm is kept
     * rather than replaced.
     */
    public static synchronized void setMessagingServiceImpl(Context context, MceSdkConfiguration.MessagingService service) {
        // fcm is the only service this SDK supports.
        if (!(messagingService instanceof Fcm)) {
            messagingService = new Fcm();
        }
    }

    /** Shows the alert a received message carries and tells the app (MESSAGE). */
    public static void handleReceivedMassages(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // An intent without extras is dropped silently, with no alert and no broadcast.
        if (extras == null) {
            return;
        }
        try {
            AlertProcessor.processAlert(context, extras);
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to process received message", e, "Notif");
            // Returning here means a message whose alert cannot be processed is never broadcast to
            // the app.
            return;
        }
        // The app hears of the message with all its data ("alert" and "mce" included).
        broadcastFeedback(context, Constants.Feedback.BroadcastAction.MESSAGE, extras, null);
    }

    /** JSON arrays of strings. */
    public static class StringJson {
        public static List<String> fromJSONArray(JSONArray array) throws JSONException {
            // Throws JSONException at the first element that cannot be read as a string, and no
            // partial list is returned.
            List<String> values = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                values.add(array.getString(i));
            }
            return values;
        }

        public static JSONArray toJSONArray(List<String> values) {
            return new JSONArray(values);
        }
    }
}
