/*
 * Opens the notification_actions.sqlite database declared by the annotation, which holds the
 * CustomAction and MissedAction tables, and gives typed access to each table.
 */
package co.ralbevio.mobile.push.sdk.api.notification;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.util.db.Database;
import co.ralbevio.mobile.push.sdk.util.db.DatabaseHelper;

/** The registered custom action types and the actions they missed. */
@Database(name = "notification_actions.sqlite", tables = {CustomAction.class, MissedAction.class})
public class NotificationActionRegistryManagerDatabaseHelper extends DatabaseHelper {
    public NotificationActionRegistryManagerDatabaseHelper(Context context) {
        super(context, NotificationActionRegistryManagerDatabaseHelper.class);
    }

    public CustomActionClassAccess getCustomActionAccess() {
        // The cast holds only if getClassAccess returns an instance of the requested class;
        // otherwise a ClassCastException is thrown here.
        return (CustomActionClassAccess) getClassAccess(CustomActionClassAccess.class);
    }

    public MissedActionClassAccess getMissedActionAccess() {
        return (MissedActionClassAccess) getClassAccess(MissedActionClassAccess.class);
    }
}
