/*
 * Queries the stored actions that arrived while no handler was registered for their type, through
 * the generic class access that DatabaseHelper provides.
 */
package co.ralbevio.mobile.push.sdk.api.notification;

import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseOpenHelper;
import co.ralbevio.mobile.push.sdk.util.db.Database;
import co.ralbevio.mobile.push.sdk.util.db.DatabaseHelper;

import java.util.List;

/** Access to the actions that arrived while no handler was registered for their type. */
public class MissedActionClassAccess extends DatabaseHelper.ClassAccess<MissedAction> {
    /**
     * These names must match the columns of the MissedAction table.
     */
    static final String COLUMN_ACTION_TYPE = "action_type";
    static final String COLUMN_DELIVERED = "delivered";
    static final String COLUMN_RECEIVED = "received";

    public MissedActionClassAccess(SdkDatabaseOpenHelper openHelper, Database.TableTemplate tableTemplate) {
        super(openHelper, tableTemplate);
    }

    /** The missed actions of this type not yet delivered, oldest first. */
    public List<MissedAction> getUndeliveredMissedAction(String actionType) {
        // Undelivered rows have a NULL delivered column; actionType is bound as a parameter, so a
        // type such as "x" matches only rows whose action_type is 'x'.
        return getAll(COLUMN_ACTION_TYPE + " = ? AND " + COLUMN_DELIVERED + " is null", new String[]{actionType},
                COLUMN_RECEIVED + " ASC");
    }
}
