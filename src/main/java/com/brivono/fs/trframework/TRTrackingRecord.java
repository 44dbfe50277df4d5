/*
 * Turns a finished lock session into a tr_tracking row, reads rows back and serializes them as
 * JSON for upload. COLUMNS is the single schema source: its order fixes the column list and the
 * per-version migration SQL. Through values(), it also fixes the order in which toContentValues
 * and toJson write fields. fromSession copies only what the lock reported. Type, key serial
 * number, duration and hasTime come in through the setters, and id comes only from a database row.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/** What one lock session reported, kept for upload (table tr_tracking). Types: 1 time, 3 exit, 13 status. */
class TRTrackingRecord implements DatabaseRecord {
    /** {column, type, schema version that added it}. */
    private static final String[][] COLUMNS = {{"id", "INTEGER PRIMARY KEY AUTOINCREMENT", "1"},
            {"type", "INTEGER", "1"}, {"key_serial_number", "INTEGER", "1"}, {"key_timestamp", "INTEGER", "1"},
            {"device_serial_number", "INTEGER", "1"}, {"system_code", "INTEGER", "1"}, {"exit_code", "INTEGER", "1"},
            {"last_command", "INTEGER", "1"}, {"battery_status", "TEXT", "1"}, {"duration", "INTEGER", "2"},
            {"has_time", "INTEGER", "6"}, {"firmware_version", "INTEGER", "8"}, {"connection_mode", "INTEGER", "9"},
            {"mtu", "INTEGER", "10"}, {"family_code", "INTEGER", "14"}, {"product_code", "INTEGER", "14"},
            {"broker_time", "INTEGER", "15"}, {"latitude", "REAL", "17"}, {"longitude", "REAL", "17"}};

    /**
     * Null on a record built from a session; only fillFromCursor sets it.
     */
    private Long id;
    private Integer type;
    private Long keySerialNumber;
    private Long keyTimestamp;
    private Long deviceSerialNumber;
    private Long systemCode;
    private Integer exitCode;
    private Integer lastCommand;
    private String batteryStatus;
    private Long duration;
    /**
     * Has three states: true, false, or null when the stored column is NULL.
     */
    private Boolean hasTime;
    private Integer firmwareVersion;
    private Integer connectionMode;
    private Integer mtu;
    private Integer familyCode;
    private Integer productCode;
    private Long brokerTime;
    private Double latitude;
    private Double longitude;

    /**
     * Version 1 is the table's starting column set. Each upgradeToVn/downgradeFromVn pair passes
     * one version to SqlSchemaUtils. Per COLUMNS, v2 is duration, v6 has_time, v8
     * firmware_version, v9 connection_mode and v10 mtu. v14 is family_code and product_code, v15
     * broker_time, and v17 latitude and longitude.
     */
    static Map<String, String> getV1Columns() { return SqlSchemaUtils.columnsAt(COLUMNS, 1); }
    static ArrayList<String> upgradeToV2Sql() { return SqlSchemaUtils.addColumnsSql("tr_tracking", COLUMNS, 2); }
    static ArrayList<String> downgradeFromV2Sql() { return SqlSchemaUtils.dropColumnsSql("tr_tracking", COLUMNS, 2); }
    static ArrayList<String> upgradeToV6Sql() { return SqlSchemaUtils.addColumnsSql("tr_tracking", COLUMNS, 6); }
    static ArrayList<String> downgradeFromV6Sql() { return SqlSchemaUtils.dropColumnsSql("tr_tracking", COLUMNS, 6); }
    static ArrayList<String> upgradeToV8Sql() { return SqlSchemaUtils.addColumnsSql("tr_tracking", COLUMNS, 8); }
    static ArrayList<String> downgradeFromV8Sql() { return SqlSchemaUtils.dropColumnsSql("tr_tracking", COLUMNS, 8); }
    static ArrayList<String> upgradeToV9Sql() { return SqlSchemaUtils.addColumnsSql("tr_tracking", COLUMNS, 9); }
    static ArrayList<String> downgradeFromV9Sql() { return SqlSchemaUtils.dropColumnsSql("tr_tracking", COLUMNS, 9); }
    static ArrayList<String> upgradeToV10Sql() { return SqlSchemaUtils.addColumnsSql("tr_tracking", COLUMNS, 10); }
    static ArrayList<String> downgradeFromV10Sql() { return SqlSchemaUtils.dropColumnsSql("tr_tracking", COLUMNS, 10); }
    static ArrayList<String> upgradeToV14Sql() { return SqlSchemaUtils.addColumnsSql("tr_tracking", COLUMNS, 14); }
    static ArrayList<String> downgradeFromV14Sql() { return SqlSchemaUtils.dropColumnsSql("tr_tracking", COLUMNS, 14); }
    static ArrayList<String> upgradeToV15Sql() { return SqlSchemaUtils.addColumnsSql("tr_tracking", COLUMNS, 15); }
    static ArrayList<String> downgradeFromV15Sql() { return SqlSchemaUtils.dropColumnsSql("tr_tracking", COLUMNS, 15); }
    static ArrayList<String> upgradeToV17Sql() { return SqlSchemaUtils.addColumnsSql("tr_tracking", COLUMNS, 17); }
    static ArrayList<String> downgradeFromV17Sql() { return SqlSchemaUtils.dropColumnsSql("tr_tracking", COLUMNS, 17); }

    /** A session that ended with an exit code is tracked as an exit event; others are not tracked. */
    static int getTrackingType(ConnectionInfo session) {
        // Exit code 5 gives 3 and exit code 0 gives -1; no other type comes from here.
        return session.exitCode != 0 ? 3 : -1;
    }

    /** Takes what the lock reported in the session: its serial and system code among them. */
    void fromSession(ConnectionInfo session) {
        // Leaves id, type, keySerialNumber, duration and hasTime as they were.
        keyTimestamp = session.keyTimestamp;
        deviceSerialNumber = session.lockSerialNumber;
        systemCode = session.lockSystemCode;
        exitCode = session.exitCode;
        lastCommand = session.lastCommand;
        // The raw battery bytes are kept as hex text in the TEXT column battery_status.
        batteryStatus = HexUtils2.toHex(session.batteryStatusBytes);
        firmwareVersion = (int) session.firmwareVersion;
        connectionMode = session.connectionMode;
        mtu = session.mtu;
        familyCode = (int) session.familyCode;
        productCode = (int) session.productCode;
        brokerTime = session.brokerTime;
        // Without a location, latitude and longitude keep their previous values, which are null on
        // a fresh record.
        if (session.location != null) {
            latitude = session.location.getLatitude();
            longitude = session.location.getLongitude();
        }
    }

    /**
     * Must list one value per COLUMNS entry, in exactly the same order, because toContentValues
     * and toJson pair values[i] with COLUMNS[i][0]. A new column needs an entry there and a value
     * here at the same index. Otherwise every later column is written under the wrong name.
     */
    private Object[] values() {
        return new Object[]{id, type, keySerialNumber, keyTimestamp, deviceSerialNumber, systemCode, exitCode, lastCommand,
                batteryStatus, duration, hasTime, firmwareVersion, connectionMode, mtu, familyCode, productCode, brokerTime,
                latitude, longitude};
    }

    @Override public String getTableName() { return "tr_tracking"; }
    /**
     * Version 17 is passed for both the names and the definitions, so the two lists stay in step.
     */
    @Override public String[] getColumnNames() { return SqlSchemaUtils.toColumnNames(SqlSchemaUtils.columnsAt(COLUMNS, 17)); }
    @Override public String[] getColumnDefinitions() { return SqlSchemaUtils.toColumnDefinitions(SqlSchemaUtils.columnsAt(COLUMNS, 17)); }
    @Override public String getPrimaryKey() { return null; }
    @Override public String getWhereClause() { return "id = ?"; }
    @Override public String[] getWhereArgs() { return new String[]{String.valueOf(id)}; }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        Object[] values = values();
        // Writes all nineteen columns, id included.
        for (int i = 0; i < COLUMNS.length; i++) ContentValuesHelper.put(cv, COLUMNS[i][0], values[i]);
        return cv;
    }

    @Override
    public void fillFromCursor(Cursor c) {
        id = CursorFields.getLong(c, "id");
        type = CursorFields.getInteger(c, "type");
        keySerialNumber = CursorFields.getLong(c, "key_serial_number");
        keyTimestamp = CursorFields.getLong(c, "key_timestamp");
        deviceSerialNumber = CursorFields.getLong(c, "device_serial_number");
        systemCode = CursorFields.getLong(c, "system_code");
        exitCode = CursorFields.getInteger(c, "exit_code");
        lastCommand = CursorFields.getInteger(c, "last_command");
        batteryStatus = CursorFields.getString(c, "battery_status");
        duration = CursorFields.getLong(c, "duration");
        Integer time = CursorFields.getInteger(c, "has_time");
        // SQLite has no boolean type: 0 reads as false, any other number as true, and NULL as
        // null.
        hasTime = time != null ? time != 0 : null;
        firmwareVersion = CursorFields.getInteger(c, "firmware_version");
        connectionMode = CursorFields.getInteger(c, "connection_mode");
        mtu = CursorFields.getInteger(c, "mtu");
        familyCode = CursorFields.getInteger(c, "family_code");
        productCode = CursorFields.getInteger(c, "product_code");
        brokerTime = CursorFields.getLong(c, "broker_time");
        latitude = CursorFields.getDouble(c, "latitude");
        longitude = CursorFields.getDouble(c, "longitude");
    }

    /** The record as JSON keyed by column name; the row id only when asked for. */
    JSONObject toJson(boolean includeId) {
        JSONObject json = new JSONObject();
        Object[] values = values();
        // Starting at index 1 skips id, which relies on id being the first entry in COLUMNS. The
        // keys are the column names, such as exit_code, not the field names.
        for (int i = includeId ? 0 : 1; i < COLUMNS.length; i++) JsonUtils.put(json, COLUMNS[i][0], values[i]);
        return json;
    }

    String getDeviceId() {
        // A null serial gives the text "null", because String.valueOf takes its Object overload
        // here.
        return String.valueOf(deviceSerialNumber);
    }

    String getLogContext() {
        // Null fields print as "null". Locale.US keeps the format independent of the device's
        // locale.
        return String.format(Locale.US, "type=%s, exitCode=%s, lastCommand=%s", type, exitCode, lastCommand);
    }

    Long getId() { return id; }
    void setType(Integer type) { this.type = type; }
    /**
     * Takes a primitive long, so after this call the field is never null.
     */
    void setKeySerialNumber(long keySerialNumber) { this.keySerialNumber = keySerialNumber; }
    void setDuration(Long duration) { this.duration = duration; }
    void setHasTime(boolean hasTime) { this.hasTime = hasTime; }
}
