/*
 * Wraps one org.sqlite open helper per database name and exposes it through the SDK interfaces.
 * Each open first records whether the database file already exists and then opens through the
 * helper. The helper's onConfigure passes that flag to EncryptionManager before the listener's own
 * onConfigure runs, and every lifecycle callback gets a new CustomDatabaseWrapper over the same
 * file. Transactions and the query builder go through the writable database.
 */
package co.ralbevio.mobile.push.sdk.db.custom;

import android.content.Context;
import android.database.sqlite.SQLiteQueryBuilder;

import co.ralbevio.mobile.push.sdk.api.db.SdkDatabase;
import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseCursor;
import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseOpenHelper;
import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseQueryBuilder;

import java.io.File;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteOpenHelper;

/**
 * Adapts the org.sqlite SQLiteOpenHelper to SdkDatabaseOpenHelper. Each database is handed to
 * EncryptionManager when it is configured, before anything reads it.
 */
public class CustomDatabaseOpenHelperWrapper implements SdkDatabaseOpenHelper {
    private final File file;
    private final SQLiteOpenHelper source;
    /**
     * Set by the get methods just before opening and read in onConfigure, which that open
     * triggers. True means the file was on disk before this open.
     */
    private boolean existed;

    public CustomDatabaseOpenHelperWrapper(final Context context, String name, int version, final LifeCycleListener listener) {
        file = context.getDatabasePath(name);
        source = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                // Runs before the listener's configure step, so EncryptionManager acts on the
                // database first; !existed tells it whether this open is creating the file.
                EncryptionManager.getInstance(context).onDatabaseConfigure(db, !existed);
                listener.onConfigure(new CustomDatabaseWrapper(db, file));
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                listener.onCreate(new CustomDatabaseWrapper(db, file));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                listener.onUpgrade(new CustomDatabaseWrapper(db, file), oldVersion, newVersion);
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                listener.onDowngrade(new CustomDatabaseWrapper(db, file), oldVersion, newVersion);
            }
        };
    }

    @Override
    public synchronized SdkDatabase getWritableDatabase() {
        existed = file.exists();
        return new CustomDatabaseWrapper(source.getWritableDatabase(), file);
    }

    @Override
    public synchronized SdkDatabase getReadableDatabase() {
        existed = file.exists();
        return new CustomDatabaseWrapper(source.getReadableDatabase(), file);
    }

    @Override
    public void beginTransaction() {
        // Each of the three transaction calls opens through getWritableDatabase again and wraps
        // the result anew; none keeps a reference between calls.
        getWritableDatabase().beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        getWritableDatabase().setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        getWritableDatabase().endTransaction();
    }

    @Override
    public synchronized void close() {
        // Closes the helper's database; a later get method opens it again and rechecks existed.
        source.close();
    }

    /** Builds the query text with the platform builder and runs it on the given database. */
    @Override
    public SdkDatabaseQueryBuilder createQueryBuilder() {
        return new SdkDatabaseQueryBuilder() {
            private boolean distinct;
            private String tables;

            @Override
            public void setDistinct(boolean distinct) {
                this.distinct = distinct;
            }

            @Override
            public String getTables() {
                return tables;
            }

            @Override
            public void setTables(String tables) {
                this.tables = tables;
            }

            @Override
            public SdkDatabaseCursor query(SdkDatabase database, String[] projectionIn, String selection,
                    String[] selectionArgs, String groupBy, String having, String sortOrder) {
                // The seven-argument form is the eight-argument one with no limit.
                return query(database, projectionIn, selection, selectionArgs, groupBy, having, sortOrder, null);
            }

            @Override
            public SdkDatabaseCursor query(SdkDatabase database, String[] projectionIn, String selection,
                    String[] selectionArgs, String groupBy, String having, String sortOrder, String limit) {
                // The platform builder only produces SQL text. selectionArgs are bound by the
                // given database's rawQuery, and the distinct flag and tables set earlier on this
                // builder go into the text.
                return database.rawQuery(SQLiteQueryBuilder.buildQueryString(distinct, tables, projectionIn,
                        selection, groupBy, having, sortOrder, limit), selectionArgs);
            }
        };
    }
}
