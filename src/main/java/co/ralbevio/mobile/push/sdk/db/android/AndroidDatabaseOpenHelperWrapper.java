/*
 * Opens and versions the SDK's local SQLite database behind SdkDatabaseOpenHelper. The wrapper
 * builds a BaseDatabaseHelper, a SQLiteOpenHelper subclass, which turns the platform's create and
 * upgrade callbacks into LifeCycleListener calls with the SQLiteDatabase wrapped as an
 * SdkDatabase. DatabaseHelper supplies the concrete name, version and listener that create the
 * events, registration, attributes and location tables. Database handles and transaction calls go
 * through the helper each time rather than through a stored database.
 */
package co.ralbevio.mobile.push.sdk.db.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.ralbevio.mobile.push.sdk.api.db.SdkDatabase;
import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseOpenHelper;
import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseQueryBuilder;
import co.ralbevio.mobile.push.sdk.attributes.AttributesTasksTable;
import co.ralbevio.mobile.push.sdk.events.EventsTable;
import co.ralbevio.mobile.push.sdk.location.LocationEventsTasksTable;
import co.ralbevio.mobile.push.sdk.registration.RegistrationTasksTable;
import co.ralbevio.mobile.push.sdk.util.Logger;

public class AndroidDatabaseOpenHelperWrapper implements SdkDatabaseOpenHelper {
    private static final String TAG = "DbAdapter";

    public static class DatabaseHelper extends AndroidDatabaseOpenHelperWrapper {
        public DatabaseHelper(Context context) {
            // SQLiteOpenHelper compares version 2 with the stored version on first open: a fresh
            // file triggers onCreate, a stored version of 1 triggers onUpgrade.
            super(context, "mce3x", 2,
                    new LifeCycleListener() {
                        @Override
                        public void onCreate(SdkDatabase database) {
                            Logger.d(TAG, "Creating database");
                            new EventsTable().onCreate(database);
                            new RegistrationTasksTable().onCreate(database);
                            new AttributesTasksTable().onCreate(database);
                            new LocationEventsTasksTable().onCreate(database);
                        }

                        @Override
                        public void onUpgrade(SdkDatabase database, int oldVersion, int newVersion) {
                            Logger.w(TAG, "Upgrading database from version " + oldVersion + " to "
                                    + newVersion + ", which will destroy all old data");
                            new EventsTable().onUpgrade(database, oldVersion, newVersion);
                            new RegistrationTasksTable().onUpgrade(database, oldVersion, newVersion);
                            new AttributesTasksTable().onUpgrade(database, oldVersion, newVersion);
                            onCreate(database);
                        }

                        @Override
                        public void onConfigure(SdkDatabase db) {

                        }

                        @Override
                        public void onDowngrade(SdkDatabase db, int oldVersion, int newVersion) {

                        }
                    });
        }
    }

    /**
     * Bridges SQLiteOpenHelper callbacks to the listener; each callback wraps the platform
     * database in a new SdkDatabase before passing it on.
     */
    public static class BaseDatabaseHelper extends SQLiteOpenHelper {
        protected final SdkDatabaseOpenHelper.LifeCycleListener databaseHelperLifeCycleListener;

        public BaseDatabaseHelper(Context context, String name, int version,
                           SdkDatabaseOpenHelper.LifeCycleListener databaseHelperLifeCycleListener) {
            // A null cursor factory makes the platform use its default cursors.
            super(context, name, null, version);
            this.databaseHelperLifeCycleListener = databaseHelperLifeCycleListener;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            databaseHelperLifeCycleListener.onCreate(AndroidDatabaseWrapper.createDatabaseWrapper(db));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            databaseHelperLifeCycleListener.onUpgrade(AndroidDatabaseWrapper.createDatabaseWrapper(db), oldVersion, newVersion);
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            super.onConfigure(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only create and upgrade reach the listener; downgrades take SQLiteOpenHelper's
            // default path, which throws when the stored version is higher.
            super.onDowngrade(db, oldVersion, newVersion);
        }
    }

    protected final SQLiteOpenHelper source;

    public AndroidDatabaseOpenHelperWrapper(Context context, String databaseName, int databaseVersion,
                                            LifeCycleListener lifeCycleListener) {
        this.source = new BaseDatabaseHelper(context, databaseName, databaseVersion, lifeCycleListener);
    }

    @Override
    public SdkDatabase getWritableDatabase() {
        return AndroidDatabaseWrapper.createDatabaseWrapper(source.getWritableDatabase());
    }

    @Override
    public SdkDatabase getReadableDatabase() {
        return AndroidDatabaseWrapper.createDatabaseWrapper(source.getReadableDatabase());
    }

    @Override
    public void beginTransaction() {
        // SQLiteOpenHelper keeps one open database that both getters normally return, so begin,
        // success and end act on one transaction and must come in that order on the same thread,
        // as SQLiteDatabase requires.
        source.getReadableDatabase().beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        source.getWritableDatabase().setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        source.getWritableDatabase().endTransaction();
    }

    @Override
    public synchronized void close() {
        source.close();
    }

    @Override
    public SdkDatabaseQueryBuilder createQueryBuilder() {
        return new AndroidDatabaseQueryBuilderWrapper();
    }
}
