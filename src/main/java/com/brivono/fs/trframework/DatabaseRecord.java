/*
 * Describes how a record maps to one table so generic storage code can create, write, find and
 * read it. The two default methods derive types from definitions and definitions from names and
 * types, so an implementation supplies one form and gets the other.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of one table: its columns, its values and the clause that finds it. A record gives either
 * its column types or whole column definitions ("name TYPE"); each form is derived from the other.
 */
interface DatabaseRecord {
    String getTableName();

    String[] getColumnNames();

    /**
     * Each default calls the other, so an implementation overrides at least one of them. The text
     * after the first space is the type: "val TEXT" gives "TEXT", and a definition with no space
     * gives "".
     */
    default String[] getColumnTypes() {
        String[] definitions = getColumnDefinitions();
        String[] types = new String[definitions.length];
        for (int i = 0; i < definitions.length; i++) {
            int space = definitions[i].indexOf(' ');
            types[i] = space < 0 ? "" : definitions[i].substring(space + 1);
        }
        return types;
    }

    default String[] getColumnDefinitions() {
        String[] names = getColumnNames(), types = getColumnTypes();
        String[] definitions = new String[names.length];
        // trim drops the trailing space when a type is empty, so name "key" with type "" gives
        // "key"; with type "TEXT" it gives "key TEXT".
        for (int i = 0; i < names.length; i++) definitions[i] = (names[i] + " " + types[i]).trim();
        return definitions;
    }

    /** The primary key column, or null when rows are found by getWhereClause alone. */
    String getPrimaryKey();

    String getWhereClause();

    String[] getWhereArgs();

    ContentValues toContentValues();

    void fillFromCursor(Cursor cursor);
}
