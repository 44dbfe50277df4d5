/*
 * Gives SDK code one database API with the method shapes of Android's SQLiteDatabase, so another
 * SQLite implementation can sit behind it. Transactions follow that model: beginTransaction, then
 * the writes, then setTransactionSuccessful, then endTransaction.
 */
package co.ralbevio.mobile.push.sdk.api.db;

import android.content.ContentValues;

/**
 * An open database, independent of the SQLite implementation behind it.
 */
public interface SdkDatabase {
    void beginTransaction();

    void endTransaction();

    void setTransactionSuccessful();

    int getVersion();

    void setVersion(int version);

    SdkDatabaseCursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy);

    SdkDatabaseCursor rawQuery(String sql, String[] selectionArgs);

    long insert(String table, String nullColumnHack, ContentValues values);

    /**
     * The overload with arguments removes rows; the no-argument delete() below removes the whole
     * database.
     */
    int delete(String table, String whereClause, String[] whereArgs);

    int update(String table, ContentValues values, String whereClause, String[] whereArgs);

    void execSQL(String sql);

    void close();

    /** Closes the database and deletes its file. */
    void delete();
}
