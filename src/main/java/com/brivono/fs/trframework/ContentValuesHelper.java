/*
 * Wraps ContentValues puts: the typed ones pass a value straight through, and put picks the
 * overload from the value's runtime class so a record can write a mixed Object array column by
 * column.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;

/** Typed puts into ContentValues; a null value is stored as NULL. */
final class ContentValuesHelper {
    private ContentValuesHelper() { }

    static void putString(ContentValues cv, String key, String value) {
        cv.put(key, value);
    }

    static void putInteger(ContentValues cv, String key, Integer value) {
        cv.put(key, value);
    }

    static void putLong(ContentValues cv, String key, Long value) {
        cv.put(key, value);
    }

    static void putDouble(ContentValues cv, String key, Double value) {
        cv.put(key, value);
    }

    static void putBytes(ContentValues cv, String key, byte[] value) {
        cv.put(key, value);
    }

    /** Puts a value of any of the column types by its class. */
    static void put(ContentValues cv, Object key, Object value) {
        // The key may be any object whose toString is the column name.
        String k = key.toString();
        // Checks run in this order, and anything unmatched, such as a Character or a String, is
        // stored as its toString text; a null value becomes putNull instead of a typed null, and a
        // null key throws at toString.
        if (value == null) cv.putNull(k);
        else if (value instanceof byte[]) cv.put(k, (byte[]) value);
        else if (value instanceof Integer) cv.put(k, (Integer) value);
        else if (value instanceof Long) cv.put(k, (Long) value);
        else if (value instanceof Double) cv.put(k, (Double) value);
        else if (value instanceof Float) cv.put(k, (Float) value);
        else if (value instanceof Boolean) cv.put(k, (Boolean) value);
        else if (value instanceof Short) cv.put(k, (Short) value);
        else cv.put(k, value.toString());
    }
}
