/*
 * Base for an encrypted SQLite store: a subclass names the file, version, tables and the create,
 * upgrade and open hooks, and the static initializer builds it reflectively and swaps it into
 * sharedInstance. Callers then work through record classes, instantiated through their no-argument
 * constructors both to learn the table name and to receive each cursor row, or through raw query
 * helpers that return a default when no value comes back. Every write logs a table-changed line.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One SQLCipher database of the framework, shared through sharedInstance. Opening creates every
 * table of getTables() that is missing, then runs onCreate for a new file or handleUpgrade when
 * the stored schema version differs from getVersion(). Records are read and written through their
 * DatabaseRecord form; all SQL takes values as parameters.
 */
abstract class TRBaseDatabase {
    /**
     * Replaced only after a new instance has opened; the earlier one is closed at that moment.
     */
    static TRBaseDatabase sharedInstance;

    private Context context;
    private SQLiteDatabase database;

    abstract java.util.Vector<DatabaseRecord> getTables();

    abstract void onOpen(SQLiteDatabase db);

    abstract void onCreate(SQLiteDatabase db);

    abstract void handleUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    abstract String getName();

    abstract int getVersion();

    static TRError initializeDatabase(Context context, Class<? extends TRBaseDatabase> type) {
        return initializeDatabaseWithPassword(context, type, "");
    }

    /** Opens (creating or upgrading) the database of the given type and makes it the shared instance. */
    static synchronized TRError initializeDatabaseWithPassword(Context context, Class<? extends TRBaseDatabase> type, String password) {
        try {
            // A subclass needs a no-argument constructor, which may be private because access is
            // forced.
            Constructor<? extends TRBaseDatabase> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            TRBaseDatabase db = ctor.newInstance();
            // The application context is kept when there is one, so the stored context is not tied
            // to a shorter-lived component.
            db.open(context.getApplicationContext() != null ? context.getApplicationContext() : context, password);
            if (sharedInstance != null) sharedInstance.close();
            sharedInstance = db;
            return null;
        } catch (Exception e) {
            Log2.error(TRBaseDatabase.class, "initializeDatabaseWithPassword", e);
            return new TRError(TRFrameworkError.TRFrameworkErrorInitFailureIncorrectPassword, String.valueOf(e.getMessage()));
        }
    }

    private void open(Context context, String password) throws ReflectiveOperationException {
        this.context = context;
        database = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(getName()), password, null);
        // A new file reads version 0, which selects onCreate below; any other value that differs
        // from getVersion selects handleUpgrade.
        int oldVersion = database.getVersion();
        for (DatabaseRecord record : getTables()) {
            // A table of an older schema is left to handleUpgrade.
            if (oldVersion == 0 || oldVersion == getVersion()) execSql(SqlSchemaUtils.createTableSql(record));
        }
        if (oldVersion == 0) {
            onCreate(database);
        } else if (oldVersion != getVersion()) {
            handleUpgrade(database, oldVersion, getVersion());
        }
        // Written only after the hook returns, so a hook that throws leaves the stored version as
        // it was and the exception reaches initializeDatabaseWithPassword.
        database.setVersion(getVersion());
        onOpen(database);
    }

    void close() {
        if (database != null && database.isOpen()) database.close();
    }

    Context getContext() {
        return context;
    }

    SQLiteDatabase getDatabase() {
        return database;
    }

    private static <T extends DatabaseRecord> T newRecord(Class<T> type) {
        try {
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A throwaway record is built only to read its table name; a class without a usable
     * constructor throws IllegalStateException.
     */
    private static String tableOf(Class<? extends DatabaseRecord> type) {
        return newRecord(type).getTableName();
    }

    <T extends DatabaseRecord> ArrayList<T> select(Class<T> type, String where, String[] args, String orderBy, String limit) {
        ArrayList<T> result = new ArrayList<>();
        // Null columns select every column. The table lookup sits in the try resource, so its
        // failure is caught too; failures are logged and the rows read so far are returned.
        try (Cursor c = database.query(tableOf(type), null, where, args, null, null, orderBy, limit)) {
            while (c.moveToNext()) {
                T record = newRecord(type);
                record.fillFromCursor(c);
                result.add(record);
            }
        } catch (RuntimeException e) {
            handleException("select", e);
        }
        return result;
    }

    <T extends DatabaseRecord> T selectOne(Class<T> type, String where, String[] args, String orderBy) {
        ArrayList<T> result = select(type, where, args, orderBy, "1");
        return result.isEmpty() ? null : result.get(0);
    }

    /** Inserts the record and returns it as stored, with the row id the table gave it; null on failure. */
    <T extends DatabaseRecord> T insert(Class<T> type, T record) {
        // A negative row id means the insert failed and yields null; otherwise the row is read
        // back by rowid, so the returned object carries values the table filled in. The change
        // line is logged either way.
        long rowId = database.insert(record.getTableName(), null, record.toContentValues());
        notifyTableChanged(record.getTableName(), "insert");
        return rowId < 0 ? null : selectOne(type, "rowid = ?", new String[]{String.valueOf(rowId)}, null);
    }

    <T extends DatabaseRecord> void insertAll(Class<T> type, List<T> records) {
        // All inserts share one transaction: if any throws, setTransactionSuccessful is skipped,
        // endTransaction rolls back, and the exception propagates before the change line.
        database.beginTransaction();
        try {
            for (T record : records) database.insert(record.getTableName(), null, record.toContentValues());
            database.setTransactionSuccessful();
        } finally {
            endTransaction(database);
        }
        notifyTableChanged(tableOf(type), "insertAll");
    }

    /** Updates the row the record's where clause finds, or inserts it when there is none. */
    <T extends DatabaseRecord> void insertOrUpdate(Class<T> type, T record) {
        // The record's where clause finds its row; when update touches no row, the same values are
        // inserted instead.
        int updated = database.update(record.getTableName(), record.toContentValues(), record.getWhereClause(), record.getWhereArgs());
        if (updated == 0) database.insert(record.getTableName(), null, record.toContentValues());
        notifyTableChanged(record.getTableName(), "insertOrUpdate");
    }

    <T extends DatabaseRecord> void deleteRecord(Class<T> type, T record) {
        deleteWhere(record.getTableName(), record.getWhereClause(), record.getWhereArgs());
    }

    void deleteWhere(String table, String where, String[] args) {
        database.delete(table, where, args);
        notifyTableChanged(table, "deleteWhere");
    }

    void clearTable(String table) {
        deleteWhere(table, null, null);
    }

    int countRows(String table, String where, String[] args) {
        // Example: table t with where "a = ?" gives SELECT COUNT(*) FROM t WHERE a = ?, args bound
        // to the placeholder; a null or empty where counts all rows.
        String sql = "SELECT COUNT(*) FROM " + table + (where != null && !where.isEmpty() ? " WHERE " + where : "");
        Long count = queryLong(sql, args, 0L);
        return count != null ? count.intValue() : 0;
    }

    int queryInt(String sql, int defaultValue) {
        // The long result is narrowed with intValue, so a value beyond int range does not survive
        // intact.
        Long v = queryLong(sql, null, (long) defaultValue);
        return v != null ? v.intValue() : defaultValue;
    }

    Long queryLong(String sql, String[] args, Long defaultValue) {
        try (Cursor c = database.rawQuery(sql, args)) {
            // No row, or a SQL NULL in the first column, gives defaultValue; failures are not
            // caught here.
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : defaultValue;
        }
    }

    ArrayList<Long> queryLongList(String sql, String[] args) {
        ArrayList<Long> list = new ArrayList<>();
        try (Cursor c = database.rawQuery(sql, args)) {
            while (c.moveToNext()) if (!c.isNull(0)) list.add(c.getLong(0));
        }
        return list;
    }

    String queryString(String sql, String[] args, String defaultValue) {
        return runQuery(database, sql, args, defaultValue);
    }

    byte[] queryBlob(String sql, byte[] defaultValue) {
        try (Cursor c = database.rawQuery(sql, null)) {
            return c.moveToFirst() && !c.isNull(0) ? c.getBlob(0) : defaultValue;
        }
    }

    /** The first column of the first row as text, or defaultValue. */
    String runQuery(SQLiteDatabase db, String sql, String[] args, String defaultValue) {
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : defaultValue;
        } catch (RuntimeException e) {
            handleException("runQuery", e);
            return defaultValue;
        }
    }

    void execSql(String sql) {
        logSql(sql);
        database.execSQL(sql);
    }

    void execSqlWithArgs(String sql, String[] args) {
        logSql(sql);
        database.execSQL(sql, args);
    }

    /** A LIMIT of count rows after skipping start rows. */
    String buildLimit(long start, long count) {
        // Example: start 20, count 10 gives "20,10", which SQLite reads as skip 20 rows and return
        // up to 10.
        return String.format(Locale.US, "%d,%d", start, count);
    }

    /**
     * Here it only writes a debug line naming the table and the operation.
     */
    void notifyTableChanged(String table, String source) {
        Log2.debug(getClass(), "notifyTableChanged", table + " changed by " + source);
    }

    void endTransaction(SQLiteDatabase db) {
        // Ends only an open transaction, so a null database or one with no transaction is left
        // alone.
        if (db != null && db.inTransaction()) db.endTransaction();
    }

    void handleException(String method, Exception e) {
        Log2.error(getClass(), method, e);
    }

    void logSql(String sql) {
        Log2.debug(getClass(), "sql", sql);
    }
}
