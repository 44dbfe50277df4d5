/*
 * Describes one queue table by name, and creates or drops it against an SdkDatabase; every queue
 * table uses the same id and extras column names.
 */
package co.ralbevio.mobile.push.sdk.queue;

import co.ralbevio.mobile.push.sdk.api.db.SdkDatabase;

/**
 * A queue table in the SDK database: one row per queued item, its extras as JSON, in insertion
 * order.
 */
public class TasksTable {
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_EXTRAS = "extras";

    private final String name;

    protected TasksTable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void onCreate(SdkDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (" + COLUMN_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_EXTRAS + " TEXT)");
    }

    /** Drops the table; the caller recreates all tables afterwards. */
    public void onUpgrade(SdkDatabase database, int oldVersion, int newVersion) {
        // Any items still queued are lost on upgrade.
        database.execSQL("DROP TABLE IF EXISTS " + name);
    }
}
