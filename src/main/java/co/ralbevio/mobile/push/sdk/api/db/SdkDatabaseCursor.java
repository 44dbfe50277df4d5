/*
 * A Cursor that also reports which getType() codes its implementation uses for integer, float and
 * string columns, so readers compare against those codes.
 */
package co.ralbevio.mobile.push.sdk.api.db;

import android.database.Cursor;

public interface SdkDatabaseCursor extends Cursor {
    FieldTypes getFieldTypes();

    /** The implementation's values for getType(). */
    interface FieldTypes {
        int getIntegerFieldType();

        int getFloatFieldType();

        int getStringFieldType();
    }
}
