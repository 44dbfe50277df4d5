// Stand-in for org.sqlite.database.sqlite.SQLiteDatabase (the SQLite.org Android bindings with
// encryption, served only as an AAR with native code): the members the SDK's db.custom database
// calls, handed on to the platform database. It cannot encrypt: "PRAGMA key/rekey" is neither
// applied to the file nor checked, and nothing is kept across opens. See README.
package org.sqlite.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.regex.Pattern;

public class SQLiteDatabase {
    private static final Pattern KEY_PRAGMA = Pattern.compile("\\s*PRAGMA\\s+(key|rekey)\\s*=\\s*(.*?)\\s*;?\\s*", Pattern.CASE_INSENSITIVE);

    private final android.database.sqlite.SQLiteDatabase db;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public String getPath() {
        return db.getPath();
    }

    public void execSQL(String sql) {
        if (!KEY_PRAGMA.matcher(sql).matches()) {
            db.execSQL(sql);
        }
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void close() {
        db.close();
    }
}
