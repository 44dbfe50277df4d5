/*
 * Stores owner photos as database rows. toContentValues and fillFromCursor move the four columns
 * in both directions, and the where clause picks out a row by its owner and photo name.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

/** A named photo of an owner (table tr_owner_photo). */
class TROwnerPhoto implements DatabaseRecord {
    private Long ownerId;
    private String name;
    private byte[] data;
    private Long lastUpdate;

    @Override public String getTableName() { return "tr_owner_photo"; }
    @Override public String[] getColumnNames() { return new String[]{"owner_id", "name", "data", "last_update"}; }
    @Override public String[] getColumnTypes() { return new String[]{"INTEGER", "TEXT", "BLOB", "INTEGER"}; }
    /**
     * There is no single-column key. A photo is identified by the owner_id and name pair that
     * getWhereClause and getWhereArgs supply, so two photos of one owner need distinct names to be
     * addressed separately.
     */
    @Override public String getPrimaryKey() { return null; }
    @Override public String getWhereClause() { return "owner_id = ? AND name = ?"; }
    /**
     * The argument order must follow the two placeholders in the where clause.
     */
    @Override public String[] getWhereArgs() { return new String[]{String.valueOf(ownerId), name}; }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        ContentValuesHelper.putLong(cv, "owner_id", ownerId);
        ContentValuesHelper.putString(cv, "name", name);
        ContentValuesHelper.putBytes(cv, "data", data);
        ContentValuesHelper.putLong(cv, "last_update", lastUpdate);
        return cv;
    }

    @Override
    public void fillFromCursor(Cursor c) {
        ownerId = CursorFields.getLong(c, "owner_id");
        name = CursorFields.getString(c, "name");
        data = CursorFields.getBlob(c, "data");
        lastUpdate = CursorFields.getLong(c, "last_update");
    }

    String getName() { return name; }
    byte[] getData() { return data; }
}
