/*
 * Adapts an Android Cursor to the SdkDatabaseCursor interface so SDK code reads query results
 * without touching the platform type. Nearly every call is forwarded unchanged to the wrapped
 * cursor held in source. The base class answers getNotificationUri with null and ignores
 * setExtras, and the nested subclasses override those two. The factory createCursorWrapper is how
 * the other database wrappers build cursors, and it returns the subclass that forwards both.
 * Column type codes are reported through one shared FieldTypes instance mapped to the platform
 * Cursor constants.
 */
package co.ralbevio.mobile.push.sdk.db.android;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseCursor;

public class AndroidDatabaseCursorWrapper implements SdkDatabaseCursor {

    /**
     * Used by the database and query-builder wrappers for every cursor they return; it always
     * builds the subclass that forwards both getNotificationUri and setExtras, with no check of
     * the running platform level.
     */
    public static SdkDatabaseCursor createCursorWrapper(Cursor source) {
        return new AndroidMOrAboveDatabaseCursorWrapper(source);
    }

    /**
     * Stateless, so one instance is shared by all wrappers and returned from getFieldTypes.
     */
    protected static final SdkDatabaseCursor.FieldTypes FIELD_TYPES = new FieldTypes();
    /**
     * The wrapper keeps no state beyond this cursor; closing the wrapper closes it, and every
     * position move acts on it directly.
     */
    protected final Cursor source;

    public AndroidDatabaseCursorWrapper(Cursor source) {
        this.source = source;
    }

    @Override
    public SdkDatabaseCursor.FieldTypes getFieldTypes() {
        return FIELD_TYPES;
    }

    @Override
    public int getCount() {
        return source.getCount();
    }

    @Override
    public int getPosition() {
        return source.getPosition();
    }

    @Override
    public boolean move(int offset) {
        return source.move(offset);
    }

    @Override
    public boolean moveToPosition(int position) {
        return source.moveToPosition(position);
    }

    @Override
    public boolean moveToFirst() {
        return source.moveToFirst();
    }

    @Override
    public boolean moveToLast() {
        return source.moveToLast();
    }

    @Override
    public boolean moveToNext() {
        return source.moveToNext();
    }

    @Override
    public boolean moveToPrevious() {
        return source.moveToPrevious();
    }

    @Override
    public boolean isFirst() {
        return source.isFirst();
    }

    @Override
    public boolean isLast() {
        return source.isLast();
    }

    @Override
    public boolean isBeforeFirst() {
        return source.isBeforeFirst();
    }

    @Override
    public boolean isAfterLast() {
        return source.isAfterLast();
    }

    @Override
    public int getColumnIndex(String columnName) {
        // Returns -1 when the column is absent, as the platform cursor does; getColumnIndexOrThrow
        // fails instead.
        return source.getColumnIndex(columnName);
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
        return source.getColumnIndexOrThrow(columnName);
    }

    @Override
    public String getColumnName(int columnIndex) {
        return source.getColumnName(columnIndex);
    }

    @Override
    public String[] getColumnNames() {
        return source.getColumnNames();
    }

    @Override
    public int getColumnCount() {
        return source.getColumnCount();
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        return source.getBlob(columnIndex);
    }

    @Override
    public String getString(int columnIndex) {
        return source.getString(columnIndex);
    }

    @Override
    public short getShort(int columnIndex) {
        return source.getShort(columnIndex);
    }

    @Override
    public int getInt(int columnIndex) {
        return source.getInt(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) {
        return source.getLong(columnIndex);
    }

    @Override
    public float getFloat(int columnIndex) {
        return source.getFloat(columnIndex);
    }

    @Override
    public double getDouble(int columnIndex) {
        return source.getDouble(columnIndex);
    }

    @Override
    public int getType(int columnIndex) {
        // The returned code can be compared against the values from getFieldTypes, which are the
        // same platform constants.
        return source.getType(columnIndex);
    }

    @Override
    public boolean isNull(int columnIndex) {
        return source.isNull(columnIndex);
    }

    @Override
    public void deactivate() {
        source.deactivate();
    }

    @Override
    public boolean requery() {
        return source.requery();
    }

    @Override
    public void close() {
        source.close();
    }

    @Override
    public boolean isClosed() {
        return source.isClosed();
    }

    @Override
    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
        source.copyStringToBuffer(columnIndex, buffer);
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        source.registerContentObserver(observer);
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        source.unregisterContentObserver(observer);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        source.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        source.unregisterDataSetObserver(observer);
    }

    @Override
    public void setNotificationUri(ContentResolver resolver, Uri uri) {
        source.setNotificationUri(resolver, uri);
    }

    /**
     * The base class reports no notification URI even after setNotificationUri was called; both
     * subclasses replace this with a forward to the cursor.
     */
    @Override
    public Uri getNotificationUri() {
        return null;
    }

    @Override
    public boolean getWantsAllOnMoveCalls() {
        return source.getWantsAllOnMoveCalls();
    }

    @Override
    public Bundle getExtras() {
        return source.getExtras();
    }

    @Override
    public Bundle respond(Bundle extras) {
        return source.respond(extras);
    }

    /**
     * Extras passed here are discarded in the base class, so getExtras keeps returning whatever
     * the wrapped cursor holds; the M-or-above subclass forwards instead.
     */
    @Override
    public void setExtras(Bundle extras) {
        // do nothing
    }

    /**
     * Maps the SDK's abstract field kinds to the platform Cursor.FIELD_TYPE constants, letting SDK
     * code interpret getType results without importing Cursor.
     */
    public static class FieldTypes implements SdkDatabaseCursor.FieldTypes {
        @Override
        public int getIntegerFieldType() {
            return Cursor.FIELD_TYPE_INTEGER;
        }

        @Override
        public int getFloatFieldType() {
            return Cursor.FIELD_TYPE_FLOAT;
        }

        @Override
        public int getStringFieldType() {
            return Cursor.FIELD_TYPE_STRING;
        }
    }

    /**
     * Forwards getNotificationUri to the cursor but keeps the base class's no-op setExtras.
     */
    static class KitKatOrAboveDatabaseCursorWrapper extends AndroidDatabaseCursorWrapper {
        public KitKatOrAboveDatabaseCursorWrapper(Cursor source) {
            super(source);
        }

        @Override
        public Uri getNotificationUri() {
            return source.getNotificationUri();
        }
    }

    /**
     * Forwards both getNotificationUri and setExtras, so every Cursor call reaches the wrapped
     * cursor; this is the variant createCursorWrapper returns.
     */
    static class AndroidMOrAboveDatabaseCursorWrapper extends AndroidDatabaseCursorWrapper {
        public AndroidMOrAboveDatabaseCursorWrapper(Cursor source) {
            super(source);
        }

        @Override
        public Uri getNotificationUri() {
            return source.getNotificationUri();
        }

        @Override
        public void setExtras(Bundle extras) {
            source.setExtras(extras);
        }
    }
}
