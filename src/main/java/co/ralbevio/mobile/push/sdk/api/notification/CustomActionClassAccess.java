package co.ralbevio.mobile.push.sdk.api.notification;

import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseOpenHelper;
import co.ralbevio.mobile.push.sdk.util.db.Database;
import co.ralbevio.mobile.push.sdk.util.db.DatabaseHelper;
import co.ralbevio.mobile.push.sdk.util.db.TableSelectionBuilder;

import java.util.List;

public class CustomActionClassAccess extends DatabaseHelper.ClassAccess<CustomAction> {
    static final String TABLE_NAME = "custom_action";

    static final String COLUMN_ID = "custom_action_id";

    static final String COLUMN_ACTION_TYPE = "action_type";

    static final String COLUMN_LAST_REGISTERED = "last_registered";

    static final String COLUMN_LAST_PUSH = "last_push";

    public CustomActionClassAccess(SdkDatabaseOpenHelper openHelper,
                                   Database.TableTemplate tableTemplate) {
        super(openHelper, tableTemplate);
    }

    /**
     * Returns a list of customaction objects corresponding to the provided actiontype.
     *
     * @param actionType The specified action type that needs to be found.
     * @return List containing the CustomAction objects corresponding to the action type
     * specified.
     */
    public List<CustomAction> getCustomActionByActionType(String actionType) {
        TableSelectionBuilder selection = new TableSelectionBuilder();
        // This is an exact match on action type. Several rows can match, so a list is returned;
        // the registry reads only the first.
        selection.and(COLUMN_ACTION_TYPE, "=", actionType);
        return getAll(selection, null);
    }

    /**
     * Returns a specific customAction object that is represented by the given custom action ID.
     *
     * @param id The custom action id that corresponds to an instance of a custom action.
     * @return CustomAction object corresponding to the id.
     */
    public CustomAction getCustomActionById(String id) {
        // Looks up by the primary key column, custom_action_id.
        return getInstance(id);
    }

    /**
     * Triggers the removal of customAction objects that correspond to the given actionType from the
     * database.
     *
     * @param actionType The specified action type that needs to be found and deleted.
     */
    public void removeCustomActionByActionType(String actionType) {
        TableSelectionBuilder selection = new TableSelectionBuilder();
        selection.and(COLUMN_ACTION_TYPE, "=", actionType);
        // Deletes every row with this action type, not only the first.
        delete(selection);
    }

}
