/*
 * Stores one key/value pair of a cookie's metadata, keyed by the cookie's number rather than by a
 * row id. TRCookie.setMetaData turns a list of these back into the cookie's map.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

/** One key/value of a cookie's metadata (table tr_cookie_meta_data). */
class TRCookieMetaData implements DatabaseRecord {
    private Integer cookieNumber;
    private String key;
    private String value;

    @Override public String getTableName() { return "tr_cookie_meta_data"; }
    /**
     * The value is kept in a column named val, in both toContentValues and fillFromCursor.
     */
    @Override public String[] getColumnNames() { return new String[]{"cookie_number", "key", "val"}; }
    @Override public String[] getColumnTypes() { return new String[]{"INTEGER", "TEXT", "TEXT"}; }
    @Override public String getPrimaryKey() { return null; }
    /**
     * A row is found by cookie number and key together, so an update touches only that one key of
     * that one cookie.
     */
    @Override public String getWhereClause() { return "cookie_number = ? AND key = ?"; }
    @Override public String[] getWhereArgs() { return new String[]{String.valueOf(cookieNumber), key}; }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        ContentValuesHelper.putInteger(cv, "cookie_number", cookieNumber);
        ContentValuesHelper.putString(cv, "key", key);
        ContentValuesHelper.putString(cv, "val", value);
        return cv;
    }

    @Override
    public void fillFromCursor(Cursor c) {
        cookieNumber = CursorFields.getInteger(c, "cookie_number");
        key = CursorFields.getString(c, "key");
        value = CursorFields.getString(c, "val");
    }

    void setCookieNumber(Integer cookieNumber) { this.cookieNumber = cookieNumber; }
    void setKey(String key) { this.key = key; }
    void setValue(String value) { this.value = value; }
    String getKey() { return key; }
    String getValue() { return value; }
}
