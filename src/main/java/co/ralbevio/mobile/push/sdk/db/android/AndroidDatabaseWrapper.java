/*
 * Exposes an Android SQLiteDatabase as the SDK's SdkDatabase, forwarding transactions, version
 * access, inserts, updates, deletes and raw SQL unchanged and wrapping every returned cursor
 * through AndroidDatabaseCursorWrapper.createCursorWrapper. The structured query is the exception:
 * its table and clauses must pass the Provider validators, and a failure yields null instead of a
 * cursor. getSource lets the query builder wrapper reach the underlying database. Private helpers
 * build column lists, placeholders and SET clauses from ContentValues and bind typed values to a
 * compiled statement.
 */
package co.ralbevio.mobile.push.sdk.db.android;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import co.ralbevio.mobile.push.sdk.api.db.SdkDatabase;
import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseCursor;
import co.ralbevio.mobile.push.sdk.db.DbAdapter;
import co.ralbevio.mobile.push.sdk.db.Provider;

public class AndroidDatabaseWrapper implements SdkDatabase {
    protected final SQLiteDatabase source;

    /**
     * Package-private factory used by the open helper wrapper for every database it hands out.
     */
    static SdkDatabase createDatabaseWrapper(SQLiteDatabase source) {
        return new AndroidDatabaseWrapper(source);
    }

    public AndroidDatabaseWrapper(SQLiteDatabase source) {
        this.source = source;
    }

    @Override
    public void beginTransaction() {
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
    public SdkDatabaseCursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        // Callers must be ready for a null return, which happens whenever any validator rejects
        // its clause.
        Provider.validateTable(table);
        Provider.validateSelection(selection);
        Provider.validateGroupBy(groupBy);
        Provider.validateHaving(having);
        Provider.validateOrderBy(orderBy);
        // The query only runs when every clause passes validation
        if (Provider.validateTable(table).equals(Boolean.TRUE) && Provider.validateSelection(selection).equals(Boolean.TRUE) && Provider.validateGroupBy(groupBy).equals(Boolean.TRUE) && Provider.validateHaving(having).equals(Boolean.TRUE) && Provider.validateOrderBy(orderBy).equals(Boolean.TRUE)) {
            return AndroidDatabaseCursorWrapper.createCursorWrapper(source.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
        }
        return null;
    }

    @Override
    public SdkDatabaseCursor rawQuery(String sql, String[] selectionArgs) {
        // Unlike query, no Provider validation runs here; the SQL string is executed as given with
        // its arguments bound.
        return AndroidDatabaseCursorWrapper.createCursorWrapper(source.rawQuery(sql, selectionArgs));
    }

    @Override
    public long insert(String table, String nullColumnHack, ContentValues values) {
        // Returns the new row ID, or -1 when the insert fails, as SQLiteDatabase.insert reports.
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
    public String toString() {
        return source.toString();
    }

    @Override
    public void close() {
        source.close();
    }

    @Override
    public void delete() {
        // Closes first so the file is not held open when DbAdapter removes it by the path this
        // database was opened with.
        close();
        DbAdapter.deleteDatabase(source.getPath());
    }

    /**
     * Joins the ContentValues keys in keySet order, e.g. keys name and age give "name, age".
     */
    private String getColumnNames(ContentValues values) {
        StringBuilder builder = new StringBuilder();
        for (String columnName : values.keySet()) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(columnName);
        }
        return builder.toString();
    }

    /**
     * Yields count comma-separated markers, e.g. 3 gives "?, ?, ?".
     */
    private String getPlaceholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < count; index++) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append("?");
        }
        return builder.toString();
    }

    /**
     * Builds an assignment list in keySet order, e.g. keys name and age give "name = ?, age = ?".
     */
    private String getUpdateColumns(ContentValues values) {
        StringBuilder builder = new StringBuilder();
        for (String columnName : values.keySet()) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(columnName).append(" = ?");
        }
        return builder.toString();
    }

    /**
     * Binds in the same keySet order the column helpers use, starting at index 1, so the Nth key
     * fills the Nth placeholder as long as the ContentValues is unchanged between the calls.
     */
    private void bindValues(SQLiteStatement statement, ContentValues values) {
        int index = 1;
        for (String columnName : values.keySet()) {
            bindValue(statement, index, values.get(columnName));
            index++;
        }
    }

    private void bindArguments(SQLiteStatement statement, String[] args) {
        bindArguments(statement, args, 0);
    }

    // Bind indexes are 1-based and shifted by the given offset
    private void bindArguments(SQLiteStatement statement, String[] args, int offset) {
        // Every argument is bound as text; e.g. after two values take indexes 1 and 2, an offset
        // of 2 puts args[0] at 3 and args[1] at 4.
        for (int argIndex = 0; argIndex < args.length; argIndex++) {
            statement.bindString(argIndex + 1 + offset, args[argIndex]);
        }
    }

    /**
     * Integer and Long bind as integers, Float is widened to double, Boolean binds as 1 or 0 and
     * null as NULL; any other type, such as byte[], throws IllegalArgumentException.
     */
    private void bindValue(SQLiteStatement statement, int index, Object value) {
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof String) {
            statement.bindString(index, (String) value);
        } else if (value instanceof Integer) {
            statement.bindLong(index, ((Integer) value).intValue());
        } else if (value instanceof Long) {
            statement.bindLong(index, (Long) value);
        } else if (value instanceof Float) {
            statement.bindDouble(index, ((Float) value).floatValue());
        } else if (value instanceof Double) {
            statement.bindDouble(index, (Double) value);
        } else {
            if (!(value instanceof Boolean)) {
                throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
            }
            statement.bindLong(index, ((Boolean) value).booleanValue() ? 1L : 0L);
        }
    }

    /**
     * Package-private so the query builder wrapper can run its query on this SQLiteDatabase
     * directly.
     */
    SQLiteDatabase getSource() {
        return source;
    }
}
