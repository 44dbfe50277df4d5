/*
 * Maps one app key/value pair to a row of tr_client_meta_data and back, with the key column as
 * primary key and the value stored in the column named "val" rather than "value".
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

/** A key/value the app stores with the framework (table tr_client_meta_data). */
class ClientMetaDataRecord implements DatabaseRecord {
    private String key;
    private String value;

    @Override public String getTableName() { return "tr_client_meta_data"; }
    @Override public String[] getColumnNames() { return new String[]{"key", "val"}; }
    @Override public String[] getColumnTypes() { return new String[]{"TEXT", "TEXT"}; }
    @Override public String getPrimaryKey() { return "key"; }
    @Override public String getWhereClause() { return "key = ?"; }
    /**
     * Built from the current key, so setKey must run before the record is used to find, update or
     * delete its row; a record with no key yet gives an argument array holding null.
     */
    @Override public String[] getWhereArgs() { return new String[]{key}; }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        ContentValuesHelper.putString(cv, "key", key);
        ContentValuesHelper.putString(cv, "val", value);
        return cv;
    }

    @Override
    public void fillFromCursor(Cursor c) {
        // Missing columns or NULL cells leave the field null; both fields are replaced on every
        // fill.
        key = CursorFields.getString(c, "key");
        value = CursorFields.getString(c, "val");
    }

    String getKey() { return key; }
    String getValue() { return value; }
    void setKey(String key) { this.key = key; }
    void setValue(String value) { this.value = value; }
}
