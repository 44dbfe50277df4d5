/*
 * Represents one completed remote-programming result for a device, stored as a database row and
 * sent out as JSON. fillFromCursor and toContentValues map the same five columns onto the five
 * Long fields. The id column is created as an autoincrementing primary key while getPrimaryKey
 * returns null, so row matching goes through getWhereClause and getWhereArgs on id. toJsonObject
 * builds the outgoing form and leaves id out.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Locale;

import org.json.JSONObject;

/**
 * A cookie completion record
 */
class RemoteProgrammingCompletion implements DatabaseRecord, JsonModel {


    private Long programmedDate;

    private Long programmedOwnerId;

    private Long programmedSystemCode;

    private Long id;

    private Long deviceSerialNumber;

    // region Methods - Interface Implementations

    /**
     * Populate this record with database cursor row contents.
     * @param cursor the cursor.
     */
    @Override
    public void fillFromCursor(Cursor cursor) {

        // populate fields ...
        setId(CursorFields.getLong(cursor, "id"));
        setDeviceSerialNumber(CursorFields.getLong(cursor, "device_serial_number"));
        setProgrammedOwnerId(CursorFields.getLong(cursor, "programmed_owner_id"));
        setProgrammedSystemCode(CursorFields.getLong(cursor, "programmed_system_code"));
        setProgrammedDate(CursorFields.getLong(cursor, "programmed_date"));
    }

    /**
     * Describe how to convert this record into content values.
     * @return the content values.
     */
    @Override
    public ContentValues toContentValues() {

        // allocate a list of content values and then fill it with record contents ...
        ContentValues values = new ContentValues();
        ContentValuesHelper.put(values, "id", getId());
        ContentValuesHelper.put(values, "device_serial_number", getDeviceSerialNumber());
        ContentValuesHelper.put(values, "programmed_owner_id", getProgrammedOwnerId());
        ContentValuesHelper.put(values, "programmed_system_code", getProgrammedSystemCode());
        ContentValuesHelper.put(values, "programmed_date", getProgrammedDate());
        return values;
    }

    @Override
    public final String getTableName() {
        return "tr_remote_programming_completion";
    }

    @Override
    public final String getPrimaryKey() {
        return null;
    }

    @Override
    public String[] getColumnNames() {
        // Names pair by position with getColumnTypes, so a new column must go into both arrays at
        // the same index.
        return new String[]{
                "id",
                "device_serial_number",
                "programmed_owner_id",
                "programmed_system_code",
                "programmed_date"
        };
    }

    @Override
    public String[] getColumnTypes() {
        // Only id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it on insert when no
        // value is given; the other four are plain integer columns.
        return new String[]{
                "INTEGER PRIMARY KEY AUTOINCREMENT",
                "INTEGER(8)",
                "INTEGER(8)",
                "INTEGER(8)",
                "INTEGER(8)"
        };
    }

    @Override
    public final String getWhereClause() {
        return String.format("%s = ?", "id");
    }

    @Override
    public final String[] getWhereArgs() {
        // String.valueOf turns an unset id into the text "null" rather than throwing.
        return new String[]{String.valueOf(getId())};
    }

    /**
     * Return JSON object for this record.
     */
    @Override
    public final JSONObject toJsonObject() {

        JSONObject object = new JSONObject();
        {
            JsonUtils.put(object, "DeviceSerialNumber", deviceSerialNumber);
            // The stored epoch value is passed to DateHelper to produce the server date text.
            JsonUtils.put(object, "ProgrammedDate", DateHelper.formatServerDate(programmedDate));
            JsonUtils.put(object, "ProgrammedOwner_ID", programmedOwnerId);
            // The code is written as eight uppercase hex digits with zero padding: a code of 4096
            // becomes "00001000".
            JsonUtils.put(object, "ProgrammedSystemCode", String.format(Locale.US, "%08X", programmedSystemCode));
        }
        return object;
    }

    @Override
    public String toString() {
        try {
            // %d and %X accept the boxed Longs. If formatting fails, the default Object text is
            // returned instead.
            return String.format(Locale.US, "deviceSerial: %d, updatedSystemCode: %X",
                    deviceSerialNumber, programmedSystemCode);
        }
        catch (Exception ex){
            return super.toString();
        }
    }

    // endregion
    Long getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    void setDeviceSerialNumber(Long deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    Long getId() {
        return id;
    }

    void setId(Long id) {
        this.id = id;
    }

    Long getProgrammedDate() {
        return programmedDate;
    }

    void setProgrammedDate(Long programmedDate) {
        this.programmedDate = programmedDate;
    }

    Long getProgrammedOwnerId() {
        return programmedOwnerId;
    }

    void setProgrammedOwnerId(Long programmedOwnerId) {
        this.programmedOwnerId = programmedOwnerId;
    }

    Long getProgrammedSystemCode() {
        return programmedSystemCode;
    }

    void setProgrammedSystemCode(Long programmedSystemCode) {
        this.programmedSystemCode = programmedSystemCode;
    }
}
