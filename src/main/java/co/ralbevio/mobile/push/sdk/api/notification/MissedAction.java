package co.ralbevio.mobile.push.sdk.api.notification;

import co.ralbevio.mobile.push.sdk.util.Iso8601;
import co.ralbevio.mobile.push.sdk.util.Logger;
import co.ralbevio.mobile.push.sdk.util.db.Database;
import co.ralbevio.mobile.push.sdk.util.db.DateTypeTemplate;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object to represent instances of a missed action, an action received for a custom action type
 * that had no registered handler. This object is stored in the database, and delivered when a
 * handler for its action type is registered.
 */
@Database.Table(name = "recevied_push")
public class MissedAction {

    private static final String TAG = "MissedAction";

    /**
     * The id is the primary key and the only field equals and hashCode compare.
     */
    @Database.Column(name = "received_push_id", id = true, notNull = true, primaryKey = true)
    private String id;

    @Database.Column(name = "action_type", index = "ASC")
    private String actionType;

    @Database.Column(name = "action_name")
    private String actionName;

    @Database.Column(name = "attribution")
    private String attribution;

    @Database.Column(name = "mailing_id")
    private String mailingId;

    /**
     * The payload is held as JSON object text. getPayload rebuilds a fresh map on each call, so
     * edits to the returned map are never stored.
     */
    @Database.Column(name = "payload")
    private String payload;

    @Database.Column(name = "from_notification")
    private boolean fromNotification;

    @Database.Column(name = "received", typeTemplate = DateTypeTemplate.class)
    private Date received;

    /**
     * Stays null until setDelivered is called. Registration replays only entries that are still
     * undelivered.
     */
    @Database.Column(name = "delivered", index = "ASC", typeTemplate = DateTypeTemplate.class)
    private Date delivered;

    public MissedAction() {
    }

    /**
     * Each entry becomes a string field; for example {a=1, b=2} gives {"a":"1","b":"2"}. Entries
     * with a null value are left out by JSONObject.put. The map must be non-null, because the
     * constructors catch only JSONException.
     */
    static String mapOfStringsToString(Map<String, String> payload) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        for (String key : payload.keySet()) {
            jsonObject.put(key, payload.get(key));
        }

        return jsonObject.toString();
    }

    /**
     * This is the inverse of mapOfStringsToString. Text that is not a JSON object throws
     * JSONException. Non-string keys are skipped, and getString turns other values into text, so
     * the number 5 becomes "5".
     */
    static Map<String, String> stringToMapOfStrings(String string) throws JSONException {
        JSONObject input = new JSONObject(string);

        Map<String, String> result = new HashMap<>();

        Iterator<?> keys = input.keys();
        while (keys.hasNext()) {

            Object next = keys.next();
            if (next instanceof String) {
                String key = (String) next;
                String value = input.getString(key);
                result.put(key, value);
            }
        }

        return result;
    }

    /**
     * Rebuilds a full record. A null received date defaults to now, while delivered is kept
     * exactly as passed.
     */
    public MissedAction(String id, String actionType, String actionName, String attribution, String mailingId,
                 Map<String, String> payload, boolean fromNotification, Date received, Date delivered) {
        this.id = id;
        this.actionType = actionType;
        this.actionName = actionName;
        this.attribution = attribution;
        this.mailingId = mailingId;
        try {
            this.payload = mapOfStringsToString(payload);
        } catch (JSONException e) {
            Logger.e(TAG, "Unable to map payload to string.");
            // A payload that cannot be converted is stored as an empty JSON object, so the row can
            // still be saved.
            this.payload = "{}";
        }
        this.fromNotification = fromNotification;
        this.received = (received == null) ? new Date() : received;
        this.delivered = delivered;
    }

    public MissedAction(String actionType, String actionName, String attribution, String mailingId,
                 Map<String, String> payload, boolean fromNotification) {
        // A new missed action gets a random UUID, a received time of now, and a null delivered
        // date.
        this.id = UUID.randomUUID().toString();
        this.actionType = actionType;
        this.actionName = actionName;
        this.attribution = attribution;
        this.mailingId = mailingId;
        try {
            this.payload = mapOfStringsToString(payload);
        } catch (JSONException e) {
            Logger.e(TAG, "Unable to map payload to string.");
            this.payload = "{}";
        }
        this.fromNotification = fromNotification;
        this.received = new Date();
    }

    /**
     * Returns the payload of this missed action as a map of strings.
     *
     * @return Map of the payload entries, or an empty map if the stored payload can't be decoded.
     */
    public Map<String, String> getPayload() {
        // Payload text that cannot be decoded yields an empty mutable map instead of throwing.
        try {
            return stringToMapOfStrings(payload);
        } catch (JSONException e) {
            Logger.e(TAG, "Unable to decode payload from string.");
            return new HashMap<>();
        }
    }

    /**
     * updates that field of this instance of a {@link MissedAction}, assuming we want the
     * delivered date to be "now"
     */
    public void setDelivered() {
        // This only changes the in-memory value. The registry saves it through the class access
        // update before calling the handler.
        this.delivered = new Date();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MissedAction that = (MissedAction) o;

        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "MissedAction{" +
                "id='" + id + '\'' +
                ", actionType=" + actionType +
                ", actionName=" + actionName +
                ", attribution=" + attribution +
                ", mailingId=" + mailingId +
                ", payload=" + payload +
                ", fromNotification=" + (fromNotification ? "Yes" : "No") +
                ", received=" + Iso8601.toString(received) +
                ", delivered=" + Iso8601.toString(delivered) +
                '}';
    }

    /**
     * returns the name of this missed action instance
     *
     * @return String representing the name of this missed action instance
     */
    public String getActionName() {
        return actionName;
    }

    /**
     * Returns the actionType of this instance of a {@link MissedAction}
     *
     * @return String representing the actionType of this missedActionInstance
     */
    public String getActionType() {
        return actionType;
    }

    /**
     * Returns the attribution of this instance of a {@link MissedAction}
     *
     * @return String representing the attribution of this missedAction
     */
    public String getAttribution() {
        return attribution;
    }

    /**
     * Returns the Date when this instance of {@link MissedAction} was delivered to a registered
     * handler
     *
     * @return Date instance representing the date that the missedAction was delivered
     */
    public Date getDelivered() {
        return delivered;
    }

    /**
     * Returns the boolean representing whether this instance of {@link MissedAction} was received
     * via a push notification or not.
     *
     * @return boolean representing whether it was received from a notification or not.
     */
    public boolean getFromNotification() {
        return fromNotification;
    }

    /**
     * Returns the ID of this instance of a {@link MissedAction}
     *
     * @return String representing the ID of this missedAction
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the mailingId of this instance of a {@link MissedAction}
     *
     * @return String representing the mailingId of this missedAction
     */
    public String getMailingId() {
        return mailingId;
    }

    /**
     * Returns the received Date of this instance of a {@link MissedAction}
     *
     * @return Date representing the received date of this missedAction
     */
    public Date getReceived() {
        return received;
    }
}
