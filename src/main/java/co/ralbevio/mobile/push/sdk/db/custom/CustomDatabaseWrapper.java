/*
 * Forwards each SdkDatabase call to one org.sqlite SQLiteDatabase, wraps returned cursors with
 * AndroidDatabaseCursorWrapper, and remembers the database file so the database can delete itself.
 */
package co.ralbevio.mobile.push.sdk.db.custom;

import android.content.ContentValues;

import co.ralbevio.mobile.push.sdk.api.db.SdkDatabase;
import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseCursor;
import co.ralbevio.mobile.push.sdk.db.DbAdapter;
import co.ralbevio.mobile.push.sdk.db.android.AndroidDatabaseCursorWrapper;

import java.io.File;

import org.sqlite.database.sqlite.SQLiteDatabase;

/** Adapts an org.sqlite SQLiteDatabase to SdkDatabase; its cursors are platform cursors. */
public class CustomDatabaseWrapper implements SdkDatabase {
    private final SQLiteDatabase source;
    /**
     * Used only by delete(), which still needs the path after the connection is closed.
     */
    private final File file;

    public CustomDatabaseWrapper(SQLiteDatabase source, File file) {
        this.source = source;
        this.file = file;
    }

    @Override
    public void beginTransaction() {
        // Transaction calls pass straight through, so begin, setTransactionSuccessful and end must
        // be paired on this same underlying database.
        source.beginTransaction();
    }

    @Override
    public void endTransaction() {
        source.endTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        source.setTransactionSuccessful();
    }

    @Override
    public int getVersion() {
        return source.getVersion();
    }

    @Override
    public void setVersion(int version) {
        source.setVersion(version);
    }

    @Override
    public SdkDatabaseCursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        // query and rawQuery return cursors through the same wrapper the platform implementation
        // uses, so callers handle results from both implementations alike.
        return AndroidDatabaseCursorWrapper.createCursorWrapper(
                source.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    @Override
    public SdkDatabaseCursor rawQuery(String sql, String[] selectionArgs) {
        return AndroidDatabaseCursorWrapper.createCursorWrapper(source.rawQuery(sql, selectionArgs));
    }

    @Override
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return source.insert(table, nullColumnHack, values);
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        return source.delete(table, whereClause, whereArgs);
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return source.update(table, values, whereClause, whereArgs);
    }

    @Override
    public void execSQL(String sql) {
        source.execSQL(sql);
    }

    @Override
    public void close() {
        source.close();
    }

    @Override
    public void delete() {
        // Closes this connection before its files are removed, then deletes the main file and its
        // -journal, -shm and -wal files; the deletion result is discarded.
        close();
        DbAdapter.deleteDatabase(file.getPath());
    }
}
