// Stand-in for org.sqlite.database.sqlite.SQLiteDatabase (the SQLite.org Android bindings with
// encryption, served only as an AAR with native code): the members the SDK's db.custom database
// calls, handed on to the platform database. "PRAGMA key/rekey" is not applied to the file: this
// process remembers each file's key and, as the real library does, refuses to open a file with
// another key than the one it was created or rekeyed with (or a plain file with a key). See README.
package org.sqlite.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteDatabase {
    private static final Pattern KEY_PRAGMA = Pattern.compile("\\s*PRAGMA\\s+(key|rekey)\\s*=\\s*(.*?)\\s*;?\\s*", Pattern.CASE_INSENSITIVE);
    private static final Map<String, String> KEYS = new HashMap<>();

    private final android.database.sqlite.SQLiteDatabase db;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public String getPath() {
        return db.getPath();
    }

    public void execSQL(String sql) {
        Matcher pragma = KEY_PRAGMA.matcher(sql);
        if (!pragma.matches()) {
            db.execSQL(sql);
            return;
        }
        String key = pragma.group(2).replaceAll("^[\"']|[\"']$", "");
        synchronized (KEYS) {
            String current = KEYS.get(getPath());
            if (pragma.group(1).equalsIgnoreCase("rekey")) {
                KEYS.put(getPath(), key.isEmpty() ? null : key);
            } else if (db.getVersion() == 0) {
                KEYS.put(getPath(), key); // a new file takes the key
            } else if (!key.equals(current)) {
                throw new SQLiteException("file is not a database");
            }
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
