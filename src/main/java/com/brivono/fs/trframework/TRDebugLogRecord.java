/*
 * Extends the v1 debug log row with an upload_state column placed after all of the parent's
 * columns. Names, types and values therefore keep the parent's order, with the new column last.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

/** A debug log row of schema 4 and later: the v1 row plus its upload state (1 = waiting for upload). */
class TRDebugLogRecord extends TRDebugLogV1 {
    static final int UPLOAD_PENDING = 1;

    private Integer uploadState;

    Long getId() {
        return getRecordId();
    }

    /** A new entry waits for upload. */
    void prepareForSave() {
        uploadState = UPLOAD_PENDING;
    }

    @Override
    public String[] getColumnNames() {
        // Names and types are appended the same way, which keeps the two arrays aligned by index.
        return append(super.getColumnNames(), "upload_state");
    }

    @Override
    public String[] getColumnTypes() {
        return append(super.getColumnTypes(), "INTEGER(4)");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = super.toContentValues();
        ContentValuesHelper.putInteger(cv, "upload_state", uploadState);
        return cv;
    }

    @Override
    public void fillFromCursor(Cursor c) {
        super.fillFromCursor(c);
        uploadState = CursorFields.getInteger(c, "upload_state");
    }

    private static String[] append(String[] values, String value) {
        // Copies into a longer array, leaving the parent's arrays unchanged.
        String[] result = java.util.Arrays.copyOf(values, values.length + 1);
        result[values.length] = value;
        return result;
    }
}
