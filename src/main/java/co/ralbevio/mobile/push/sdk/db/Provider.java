/*
 * Declares the SDK's ContentProvider, whose data operations all throw, and holds static pattern
 * checks that callers apply to table names and SQL clauses before a query is built.
 */
package co.ralbevio.mobile.push.sdk.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.regex.Pattern;

/**
 * The SDK's content provider entry, and the checks AndroidDatabaseWrapper.query runs on every
 * clause before it reaches SQLite. A table must be a plain name; a clause may not end the
 * statement, open a comment or start a sub-select. Null passes. The provider itself shares no
 * data with other apps.
 */
public class Provider extends ContentProvider {
    /**
     * A table must start with a letter or underscore and continue with letters, digits,
     * underscores or dots, so "main.events" passes and "events x" fails.
     */
    private static final Pattern TABLE = Pattern.compile("[A-Za-z_][A-Za-z0-9_.]*");
    /**
     * find searches anywhere in the clause, ignoring case. "a=1; drop" fails on the semicolon, "id
     * IN ( SELECT id" fails on the sub-select, and "a - 1" passes because it has only one dash.
     */
    private static final Pattern UNSAFE = Pattern.compile(";|--|/\\*|\\(\\s*select\\b", Pattern.CASE_INSENSITIVE);

    public static Boolean validateTable(String table) {
        return table == null || TABLE.matcher(table).matches();
    }

    public static Boolean validateSelection(String selection) {
        return validateClause(selection);
    }

    public static Boolean validateGroupBy(String groupBy) {
        return validateClause(groupBy);
    }

    public static Boolean validateHaving(String having) {
        return validateClause(having);
    }

    public static Boolean validateOrderBy(String orderBy) {
        return validateClause(orderBy);
    }

    private static Boolean validateClause(String clause) {
        // Selection, group-by, having and order-by all use this single test, so changing it
        // affects all four.
        return clause == null || !UNSAFE.matcher(clause).find();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("No shared data: " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No shared data: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No shared data: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No shared data: " + uri);
    }
}
