/*
 * Reads nullable columns from a cursor by name and returns boxed values, so a NULL cell and a
 * column absent from the query both come back as null instead of 0 or an exception.
 */
package com.brivono.fs.trframework;

import android.database.Cursor;

/** Null-aware reads of a cursor's columns by name; a missing column or NULL gives null. */
final class CursorFields {
    private CursorFields() { }

    static Long getLong(Cursor cursor, String column) {
        // getColumnIndex gives -1 for a column the cursor lacks, which the check below turns into
        // null.
        int i = cursor.getColumnIndex(column);
        // isNull is tested before the read because getLong on a NULL cell does not give null; the
        // same order holds in every reader below.
        return i < 0 || cursor.isNull(i) ? null : cursor.getLong(i);
    }

    static Integer getInteger(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        return i < 0 || cursor.isNull(i) ? null : cursor.getInt(i);
    }

    static String getString(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        return i < 0 || cursor.isNull(i) ? null : cursor.getString(i);
    }

    static byte[] getBlob(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        return i < 0 || cursor.isNull(i) ? null : cursor.getBlob(i);
    }

    static Double getDouble(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        return i < 0 || cursor.isNull(i) ? null : cursor.getDouble(i);
    }
}
