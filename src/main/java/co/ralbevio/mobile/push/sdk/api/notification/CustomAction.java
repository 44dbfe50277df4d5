package co.ralbevio.mobile.push.sdk.api.notification;

import co.ralbevio.mobile.push.sdk.util.Iso8601;
import co.ralbevio.mobile.push.sdk.util.db.Database;
import co.ralbevio.mobile.push.sdk.util.db.DateTypeTemplate;

import java.util.Date;
import java.util.UUID;

/**
 * Object to represent instances of custom actions that have been seen from pushes, and/or have been
 * registered with a handler.
 */
@Database.Table(name = "custom_action")
public class CustomAction {

    /**
     * The id is the primary key and the only field equals and hashCode compare, so two instances
     * with the same id are equal even if their type or dates differ.
     */
    @Database.Column(name = "custom_action_id", id = true, notNull = true, primaryKey = true)
    private String id;

    /**
     * Indexed because the registry selects rows by action type, not by id.
     */
    @Database.Column(name = "action_type", index = "ASC")
    private String actionType;

    @Database.Column(name = "last_registered", index = "ASC",
            typeTemplate = DateTypeTemplate.class)
    private Date lastRegistered;

    @Database.Column(name = "last_push", typeTemplate = DateTypeTemplate.class)
    private Date lastPush;

    /**
     * Default constructor for a CustomAction. Please do not use this directly, this is only for
     * internal library and database functions.
     */
    public CustomAction() {
    }

    /**
     * Takes every value as given, including nulls, with no defaults filled in.
     */
    public CustomAction(String id, String actionType, Date lastRegistered, Date lastPush) {
        this.id = id;
        this.actionType = actionType;
        this.lastRegistered = lastRegistered;
        this.lastPush = lastPush;
    }

    /**
     * Creates a new custom action that has been registered. It can be assumed that it will have a
     * {@link #lastPush} of null.
     *
     * @param actionType The custom action type.
     */
    public CustomAction(String actionType) {
        // A random UUID gives each registered row its own key. lastPush stays null until a push
        // for this type is looked up.
        this.id = UUID.randomUUID().toString();
        this.actionType = actionType;
        this.lastRegistered = new Date();
    }

    /**
     * Updates the lastRegistered field of this CustomAction instance to be "now", assuming that
     * we would like to update it in the database.
     */
    public void setLastRegistered() {
        // This only changes the in-memory value. The instance must be passed to the class access
        // update to be stored.
        this.lastRegistered = new Date();
    }

    /**
     * Updates the lastPush field of this CustomAction instance to be "now", assuming that we would
     * like to update it in the database.
     */
    public void setLastPush() {
        // This only changes the in-memory value. The caller persists it through the class access
        // update.
        this.lastPush = new Date();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CustomAction that = (CustomAction) o;

        // The id must be non-null before an instance is compared or hashed. Instances built with
        // the no-argument constructor get theirs from the database layer.
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "CustomAction{" +
                "id='" + id + '\'' +
                ", actionType=" + actionType +
                ", lastRegistered=" + Iso8601.toString(lastRegistered) +
                ", lastPush=" + Iso8601.toString(lastPush) +
                '}';
    }

    /**
     * Returns the action type corresponding to this instance of a CustomAction.
     *
     * @return String representing the action type.
     */
    public String getActionType() {
        return actionType;
    }

    /**
     * Returns the automatically generated id for this instance of a CustomAction.
     *
     * @return String representing the id of the custom action.
     */
    public String getId() {
        return id;
    }

    /**
     * returns a Date corresponding to the most recent time the custom action has been received in a
     * message
     *
     * @return Date instance of the last time a custom action was received.
     */
    public Date getLastPush() {
        return lastPush;
    }

    /**
     * Returns a Date corresponding to the most recent time the custom action has been registered
     * through the
     * {@link MceNotificationActionRegistry#registerNotificationAction(android.content.Context, String, MceNotificationAction)}
     * call.
     *
     * @return Date instance representing the last time a custom action was registered.
     */
    public Date getLastRegistered() {
        return lastRegistered;
    }
}
