/*
 * Groups SDK constants in nested holder classes whose private constructors prevent instantiation.
 * Feedback.BroadcastAction lists the action names that the SDK's broadcast carries.
 */
package co.ralbevio.mobile.push.sdk.api;

public final class Constants {
    private Constants() {
    }

    public static final class Feedback {
        private Feedback() {
        }

        /**
         * Names sent as FEEDBACK_KEY in the SDK's NOTIFIER broadcast; EventBroadcastUtil maps each
         * to a handler call.
         */
        public enum BroadcastAction {
            /**
             * The names cover registration, messages, sessions, notification actions, attributes,
             * events, beacons, geofences, location and inbox count.
             */
            SDK_REGISTERED, SDK_REGISTRATION_CHANGED, SDK_REGISTRATION_UPDATED, MESSAGING_SERVICE_REGISTERED,
            MESSAGE, REGISTRATION_ERROR, ACTION_SESSION_START, ACTION_SESSION_END, ACTION_NOTIFICATION_ACTION,
            ACTION_ATTRIBUTES_OPERATION, SEND_EVENT, ILLEGAL_ACTION, BEACON_ENTRY, BEACON_EXIT, BEACON_DWELL,
            GEOFENCE_ENTRY, GEOFENCE_EXIT, GEOFENCE_DWELL, LOCATION_UPDATE, ACTION_MCE_ACTION_NOT_REGISTERED,
            ACTION_MCE_ACTION_NOT_YET_REGISTERED, ACTION_MCE_INBOX_COUNT_UPDATE
        }
    }
}
