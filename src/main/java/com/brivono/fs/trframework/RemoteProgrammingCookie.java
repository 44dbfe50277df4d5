package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Locale;

import org.json.JSONObject;

/**
 * A RemoteProgrammingCookie record.
 */
class RemoteProgrammingCookie implements DatabaseRecord, JsonModel {


    /**
     * The cookie number is the primary key and the key of every update or delete.
     */
    private Long number;

    private Long deviceSerialNumber;

    private byte[] data;

    private Long ownerId;

    private Long updatedSystemCode;

    // region Methods - Interface Implementations

    /**
     * Populate this record with database cursor row contents.
     *
     * @param cursor the cursor.
     */
    @Override
    public void fillFromCursor(Cursor cursor) {

        // populate fields ...
        number = CursorFields.getLong(cursor, "number");
        deviceSerialNumber = CursorFields.getLong(cursor, "device_serial_number");
        data = CursorFields.getBlob(cursor, "data");
        ownerId = CursorFields.getLong(cursor, "owner_id");
        updatedSystemCode = CursorFields.getLong(cursor, "updated_system_code");
    }

    /**
     * Return columnNames (Table Field) array.
     *
     * @return columnNames.
     */
    @Override
    public String[] getColumnNames() {
        return new String[]{
                "number",
                "device_serial_number",
                "data",
                "owner_id",
                "updated_system_code"
        };
    }

    /**
     * Return columnTypes (Table Field) array.
     *
     * @return columnTypes
     */
    @Override
    public String[] getColumnTypes() {
        // Types line up by index with getColumnNames.
        return new String[]{"INTEGER(8)", "INTEGER(8)", "BLOB", "INTEGER(8)", "INTEGER(8)"};
    }

    /**
     * Describe how to convert this record into content values.
     *
     * @return the content values.
     */
    @Override
    public ContentValues toContentValues() {

        ContentValues values = new ContentValues();

        // allocate a list of content values and then fill it with record contents ...
        ContentValuesHelper.put(values, "number", getNumber());
        ContentValuesHelper.put(values, "device_serial_number", getDeviceSerialNumber());
        ContentValuesHelper.put(values, "data", getData());
        ContentValuesHelper.put(values, "owner_id", getOwnerId());
        ContentValuesHelper.put(values, "updated_system_code", getUpdatedSystemCode());

        return values;
    }

    @Override
    public final String getTableName() {
        return "tr_remote_programming_cookie";
    }

    @Override
    public final String getPrimaryKey() {
        return "number";
    }

    /**
     * Return where args.
     *
     * @return where args.
     */
    @Override
    public final String[] getWhereArgs() {
        // An unset number becomes "null", which matches no row.
        return new String[]{String.valueOf(getNumber())};
    }

    /**
     * Return where clause.
     *
     * @return where clause.
     */
    @Override
    public final String getWhereClause() {
        return String.format("%s = ?", "number");
    }

    /**
     * Populate this record from a JSON object.
     *
     * @param object the JSON object.
     */
    @Override
    public final void fillFromJson(JSONObject object) {

        number = JsonUtils.getLong(object, ("CookieNum"));
        deviceSerialNumber = JsonUtils.getLong(object, ("DeviceSerialNumber"));
        data = JsonUtils.getBytes(object, ("Data"));
        ownerId = JsonUtils.getLong(object, ("Owner_ID"));
        // NewSystemCode arrives as hex, e.g. "0001A2B3" gives 107187. A missing or non-hex value
        // throws NumberFormatException out of this method, after the earlier fields are already
        // set.
        updatedSystemCode = Long.parseLong(JsonUtils.getString(object, ("NewSystemCode")), 16);
    }

    @Override
    public String toString() {
        try {
            // A null number or data can throw while formatting, so this falls back to the default
            // text.
            return String.format(Locale.US, "number: %d, data: %s", number, HexUtils2.toHex(data));
        } catch (Exception ex) {
            return super.toString();
        }
    }

    // endregion
    byte[] getData() {
        return data;
    }

    Long getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    Long getNumber() {
        return number;
    }

    Long getOwnerId() {
        return ownerId;
    }

    Long getUpdatedSystemCode() {
        return updatedSystemCode;
    }
}
