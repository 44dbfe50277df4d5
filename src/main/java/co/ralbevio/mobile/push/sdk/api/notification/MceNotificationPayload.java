package co.ralbevio.mobile.push.sdk.api.notification;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

/**
 * Interface definition for the notification payload
 */
public interface MceNotificationPayload {

    /**
     * Source from which an action alert was received
     */
    enum AlertSource {
        /**
         * Indicates that the action alert was received via the provider
         */
        provider,

        /**
         * Indicates that the action alert was received via sync
         */
        sync
    }

    /**
     * The interface defines methods which can be used as a callback.
     * Actual implementation can be triggered during {@link #onAlertProcessing} method
     */
    interface AlertAction {
        /**
         * Used to check whether MCE will do default processing for an alert action
         *
         * @param appContext      Context value to get the current Application Context
         * @param details         Used to pass the Notification detail
         * @param action          Used to pass the Json object value
         *                        (provided in the action / action-payload)
         * @param alertSourceFlag Pre-defined flag value to indicate alert sources
         * @return boolean Either true or false determines whether to {@link #onAlertProcessing} or not
         */
        boolean shouldPreventProcessing(Context appContext, NotificationDetails details,
                                        JSONObject action, AlertSource alertSourceFlag);

        /**
         * Called when the alert action is processed
         *
         * @param appContext      Context value to get the current Application Context
         * @param details         Used to pass the Notification detail
         * @param action          Used to pass the Json object
         *                        (provided in the action / action-payload)
         * @param displayed       Boolean value represents message displaying
         * @param alertSourceFlag Pre-defined flag value to indicate alert sources
         */
        void onAlertProcessing(Context appContext, NotificationDetails details, JSONObject action,
                               boolean displayed, AlertSource alertSourceFlag);
    }

    /**
     * This class is just a bean which contains the action instance
     * whose set of methods could be called inside {@link AlertAction#onAlertProcessing}
     */
    class AlertActionEntry {
        /**
         * Pairs an AlertAction with the JSON it is given. Both fields are final, but the
         * JSONObject is kept by reference and is still mutable.
         */
        private final AlertAction action;
        private final JSONObject actionPayload;

        /**
         * Initiate AlertActionEntry Instance with action and JSONObject
         *
         * @param action        Instance of the AlertAction interface
         * @param actionPayload JSONObject payload
         */
        public AlertActionEntry(AlertAction action, JSONObject actionPayload) {
            // Neither argument is checked, so either can be stored as null. The payload is not
            // copied, so later changes by the caller show through this entry.
            this.action = action;
            this.actionPayload = actionPayload;
        }

        /**
         * Returns the Action Type as AlertAction
         *
         * @return AlertAction of the alert action to be performed
         */
        public AlertAction getAction() {
            // Returns the stored handler as given to the constructor, possibly null.
            return action;
        }

        /**
         * Returns the Json object value (provided in the action / action-payload)
         *
         * @return JSONObject with the action payload
         */
        public JSONObject getActionPayload() {
            // Returns the same JSONObject instance that was passed in. Edits to it change this
            // entry's payload.
            return actionPayload;
        }
    }

    /**
     * Returns the Alert Action entries in the received notification payload
     *
     * @return List of AlertActionEntry objects associated with the alert
     */
    List<AlertActionEntry> getAlertActionEntries();

    /**
     * Returns the String value of the group
     *
     * @return String representing the group
     */
    String getGroup();

    /**
     * Returns the String value of the attribution
     *
     * @return String representing the attribution
     */
    String getAttribution();

    /**
     * Returns the String value indicating the mailingId
     *
     * @return String value with the mailingId
     */
    String getMailingId();

}
