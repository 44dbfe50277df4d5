package co.ralbevio.mobile.push.sdk.api.notification;

import android.content.Context;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.api.Constants;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;
import co.ralbevio.mobile.push.sdk.notification.MceNotificationActionImpl;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handlers live only in the in-memory map for this process. The custom_action table records which
 * types were ever registered. A stored type with no handler therefore gets a
 * DelayedNotificationAction instead of the default.
 */
public class MceNotificationActionRegistry {
    public static final String TAG = "MceNotificationActionRegistry";

    /**
     * A concurrent map lets registration and lookup run on different threads without extra
     * locking.
     */
    private static final Map<String,MceNotificationAction> TYPE_TO_ACTION = new ConcurrentHashMap<>();
    private static final MceNotificationAction DEFAULT_ACTION =
            new MceNotificationActionImpl();

    /**
     * Types in this set always resolve to DEFAULT_ACTION when unregistered and never reach
     * unknownAction. The set is filled once in the static block and only read afterward.
     */
    private static final Set<String> STANDARD_MCE_ACTION_TYPES = new HashSet<String>();

    static {
        STANDARD_MCE_ACTION_TYPES.add("dial");
        STANDARD_MCE_ACTION_TYPES.add("custom");
        STANDARD_MCE_ACTION_TYPES.add("openApp");
        STANDARD_MCE_ACTION_TYPES.add("url");
    }

    /**
     * While this is null, non-standard types with no handler fall back to DEFAULT_ACTION.
     */
    private static MceNotificationAction unknownAction = null;

    /**
     * Registers the specific action to be handled as desired so that it can be treated
     * accordingly before the corresponding messages come into the system. If provided action is
     * valid then it will add it to the {@link NotificationActionRegistryManagerDatabaseHelper},
     * otherwise it will simply remove the action for the provided id from the database and return
     * false for failure.
     *
     * @param appContext The application context to set this property against
     * @param actionType The type of the action to be performed by this implementation as a String
     * @param action     The MceNotificationAction callback implementation handle received actions
     *                   if matching actionType is provided
     * @return boolean Whether the actions were handled as expected. Returns true if the build up of
     * required component to establish the registration of action id against specific implementation
     * is successful, false otherwise.
     */
    public static boolean registerNotificationAction(Context appContext, String actionType,
                                                     MceNotificationAction action) {
        // A null type returns false before any database access.
        if (actionType == null) {
            return false;
        }

        NotificationActionRegistryManagerDatabaseHelper notificationActionRegistryManager =
                new NotificationActionRegistryManagerDatabaseHelper(appContext);
        CustomActionClassAccess customActionClassAccess =
                notificationActionRegistryManager.getCustomActionAccess();

        if (customActionClassAccess == null) {
            Logger.d(TAG, "customActionAccess is null");
            return false;
        }

        List<CustomAction> existingCustomActions =
                customActionClassAccess.getCustomActionByActionType(actionType);
        // Passing a null action unregisters the type. Its handler and all its stored rows are
        // removed, and the method returns false.
        if (action == null) {
            // Remove the action
            TYPE_TO_ACTION.remove(actionType);
            // Since we dont have the associated action anymore, we should mark the existing entry
            // in the database to represent that. This is done by deleting it from the database.
            if (!existingCustomActions.isEmpty()) {
                customActionClassAccess.removeCustomActionByActionType(actionType);
            }
            return false;
        } else {
            // When someone registers for a custom action, we should check if an entry in the
            // database corresponding to the same action type exists. If it does indeed exist, then
            // we update its lastRegistered date. If there is no entry that corresponds to the
            // incoming custom action type, then we add an entry ourselves.

            TYPE_TO_ACTION.put(actionType, action);

            // Only the first matching row gets its lastRegistered refreshed.
            if (!existingCustomActions.isEmpty()) {
                // This is the case where there exists a CustomAction object in our db that
                // matches on the wire action id, so we should register that one.
                // We should also look through missed actions for this one and deliver them.
                CustomAction customAction = existingCustomActions.get(0);
                customAction.setLastRegistered();
                customActionClassAccess.update(customAction);

                MissedActionClassAccess missedActionClassAccess =
                        notificationActionRegistryManager.getMissedActionAccess();
                List<MissedAction> undeliveredMissedActions =
                        missedActionClassAccess.getUndeliveredMissedAction(actionType);

                // Each missed action is marked delivered and saved before the handler runs. If the
                // handler throws, that action is not replayed on the next registration.
                for (MissedAction missedAction : undeliveredMissedActions) {
                    missedAction.setDelivered();
                    missedActionClassAccess.update(missedAction);
                    action.handleAction(appContext, missedAction.getActionType(),
                            missedAction.getActionName(), missedAction.getAttribution(),
                            missedAction.getMailingId(), missedAction.getPayload(),
                            missedAction.getFromNotification());
                }
            } else {
                // Create a new entry
                Logger.d(TAG, "Registering Custom Action " + actionType);
                // The new row has lastRegistered set to now and lastPush null.
                customActionClassAccess.add(new CustomAction(actionType));
            }

        }

        return true;
    }

    /**
     * Returns the corresponding MceNotificationAction callback implementation for the provided
     * actionType
     *
     * @param appContext The application context to provide this property against
     * @param actionType The notification's ui action type as a String
     * @return MceNotificationAction registered callback for the specified actionType, a delayed
     * action for a known custom action type without a handler, the unknown action for a
     * non-standard type if one is set, or the default action otherwise (the app then hears
     * ACTION_MCE_ACTION_NOT_REGISTERED for a non-standard type).
     */
    public static MceNotificationAction getNotificationAction(Context appContext,
                                                              String actionType) {
        // Resolution order is: registered handler, then DelayedNotificationAction if the type has
        // a stored row, then DEFAULT_ACTION for standard types, then unknownAction if set, else
        // DEFAULT_ACTION.
        MceNotificationAction action = TYPE_TO_ACTION.get(actionType);

        NotificationActionRegistryManagerDatabaseHelper dbHelper =
                new NotificationActionRegistryManagerDatabaseHelper(appContext);
        CustomActionClassAccess classAccess = dbHelper.getCustomActionAccess();
        List<CustomAction> customActions = classAccess.getCustomActionByActionType(actionType);

        if ((action == null) && (!customActions.isEmpty())) {
            // Add instance of CustomAction, but no handle currently registered, so register, a
            // DelayedNotificationAction to better handle this case appropriately.
            action = new DelayedNotificationAction();
        }

        // lastPush is refreshed on every lookup of a stored type, whether or not a handler is
        // registered.
        if (!customActions.isEmpty()) {
            // Every message we receive that has a custom action type should be considered "pushed"
            // so we should update the time for that custom action accordingly
            CustomAction customAction = customActions.get(0);
            customAction.setLastPush();
            classAccess.update(customAction);
        }

        if (action == null) {
            if (STANDARD_MCE_ACTION_TYPES.contains(actionType)) {
                action = DEFAULT_ACTION;
            } else if (unknownAction != null) {
                action = unknownAction;
            } else {
                // Nothing handles this type: the app hears of it and the default action runs.
                Bundle bundle = new Bundle();
                bundle.putString("co.ralbevio.mobile.push.sdk.ACTION_TYPE", actionType);
                MessagingManager.broadcastFeedback(appContext,
                        Constants.Feedback.BroadcastAction.ACTION_MCE_ACTION_NOT_REGISTERED, bundle, null);
                action = DEFAULT_ACTION;
            }
        }
        return action;
    }

    /**
     * Exposes the actions that are registered with the {@link
     * MceNotificationActionRegistry#registerNotificationAction(Context, String,
     * MceNotificationAction)} method
     *
     * @return Set of MceNotificationAction that are currently registered via
     * {@link MceNotificationActionRegistry#registerNotificationAction(Context, String,
     * MceNotificationAction)} method
     */
    public static Set<MceNotificationAction> getAllActions() {
        // Returns a copy, so callers cannot change the map. A handler registered under several
        // types appears once.
        return new HashSet<>(TYPE_TO_ACTION.values());
    }

    /**
     * Returns the action provided if unknown and null if not hence the {@link
     * MceNotificationActionRegistry#DEFAULT_ACTION} should be considered as described in
     * {@link MceNotificationActionRegistry#getNotificationAction(Context, String)} method.
     *
     * @return MceNotificationAction handled unknown actions if provided, null otherwise
     */
    public static MceNotificationAction getUnknownAction() {
        return unknownAction;
    }

    /**
     * Sets the handlers for the provided unknown actions to be handled according to implementation
     * details of the MceNotificationAction instance provided
     *
     * @param unknownAction MceNotificationAction instance to handle unknown actions
     */
    public static void setUnknownAction(MceNotificationAction unknownAction) {
        // Passing null clears the handler for non-standard types.
        MceNotificationActionRegistry.unknownAction = unknownAction;
    }

}
