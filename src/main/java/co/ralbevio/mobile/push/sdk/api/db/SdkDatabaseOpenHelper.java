/*
 * Opens a database by name and version and hands out SdkDatabase instances for reading or writing.
 * The listener is passed in through SdkDatabaseImpl.createOpenHelper, and its callbacks receive
 * the open database so they can create or migrate tables.
 */
package co.ralbevio.mobile.push.sdk.api.db;

/**
 * Opens a named database and reports its life cycle to a listener.
 */
public interface SdkDatabaseOpenHelper {
    SdkDatabase getWritableDatabase();

    SdkDatabase getReadableDatabase();

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    void close();

    SdkDatabaseQueryBuilder createQueryBuilder();

    interface LifeCycleListener {
        void onCreate(SdkDatabase db);

        /**
         * oldVersion is the version stored in the database and newVersion the one the helper was
         * created with.
         */
        void onUpgrade(SdkDatabase db, int oldVersion, int newVersion);

        void onConfigure(SdkDatabase db);

        void onDowngrade(SdkDatabase db, int oldVersion, int newVersion);
    }
}
