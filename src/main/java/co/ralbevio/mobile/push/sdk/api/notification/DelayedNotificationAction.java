/*
 * Serves as the handler for a custom action type that has a database entry but no handler
 * registered in memory. Handling broadcasts a not-yet-registered notice, stores the action as an
 * undelivered MissedAction and then launches the app, so that registerNotificationAction can later
 * replay the stored record to the real handler.
 */
package co.ralbevio.mobile.push.sdk.api.notification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.api.Constants;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DelayedNotificationAction implements MceNotificationAction {

    public static final String TAG = "DelayedNotificationAction";

    /**
     * Default constructor
     */
    public DelayedNotificationAction() {
    }

    @Override
    public void init(Context context, JSONObject config) {
    }

    @Override
    public void update(Context context, JSONObject config) {
    }

    @Override
    public void handleAction(Context context, String actionType, String actionName, String attribution,
                             String mailingId, Map<String, String> payload, boolean fromNotification) {


        // Trigger a broadCast for this feedback type.
        Bundle bundle = new Bundle();
        // The bundle names the action type so that a receiver of the broadcast knows which handler
        // is missing.
        bundle.putString("co.ralbevio.mobile.push.sdk.ACTION_TYPE", actionType);
        MessagingManager.broadcastFeedback(context, Constants.Feedback.BroadcastAction.ACTION_MCE_ACTION_NOT_YET_REGISTERED, bundle, null);

        Logger.d(TAG, "handleAction for type: " + actionType);

        NotificationActionRegistryManagerDatabaseHelper dbHelper = new NotificationActionRegistryManagerDatabaseHelper(context);
        MissedActionClassAccess classAccess = dbHelper.getMissedActionAccess();

        // The action is saved before the launch, so it is kept even when no launch activity
        // exists.
        MissedAction missedAction = new MissedAction(actionType, actionName, attribution, mailingId, payload, fromNotification);
        classAccess.add(missedAction);

        openApp(context);
    }

    @Override
    public boolean shouldSendDefaultEvent(Context context) {
        return false;
    }

    @Override
    public boolean shouldDisplayNotification(Context context, NotificationDetails details, Bundle payload) {
        // Notifications for custom types that have no handler yet are still shown.
        return true;
    }

    void openApp(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // This guards against a null launch intent, as for a package with no launcher activity,
        // and against an intent that no activity resolves.
        if (isCallable(context, launchIntent)) {
            // The flags from the notifications preference are added before the activity starts.
            NotificationsPreference prefs = MceSdk.getNotificationsClient().getNotificationsPreference();
            // Set the intent flags
            launchIntent.addFlags(prefs.getFlags(context));
            // Close the System Dialogs so that the we can do the activity start.
            MceSdk.closeSystemDialogs(context);
            context.startActivity(launchIntent);
        } else {
            Logger.e(TAG, "No activity found to handle the notification notification.");
        }
    }

    private boolean isCallable(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, so an empty
        // list means the launch would fail.
        return list.size() > 0;
    }

}
