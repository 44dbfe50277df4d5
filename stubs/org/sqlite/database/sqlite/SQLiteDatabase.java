// Stand-in for org.sqlite.database.sqlite.SQLiteDatabase (the SQLite.org Android bindings, served
// only as an AAR with native code). Carries the two members EncryptionManager calls, over the
// platform database. See README.
package org.sqlite.database.sqlite;

public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase db;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public String getPath() {
        return db.getPath();
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }
}
