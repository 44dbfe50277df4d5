/*
 * Maps an owner's name for a lock, with its location and beacon settings, to and from
 * tr_device_name rows, and builds one from the owner sync JSON. NAMES and TYPES are parallel
 * arrays of fifteen entries. toContentValues lists the fields in the same order and pairs them by
 * index. device_name_id serves as both the primary key and the row lookup key. A record built from
 * JSON holds only the keys fromServerJson reads; the access category, GPS and iBeacon fields stay
 * null.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

/** A name an owner gives a lock, with its beacon settings (table tr_device_name). */
class TRDeviceNameRecord implements DatabaseRecord {
    private static final String[] NAMES = {"device_name_id", "owner_id", "access_category_id", "beacon_period_ms",
            "beacon_tx_power", "description", "device_name", "gps_latitude", "gps_longitude", "event_data_enabled",
            "ibeacon_enabled", "ibeacon_uuid", "ibeacon_major", "ibeacon_minor", "ibeacon_power"};
    private static final String[] TYPES = {"INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "TEXT", "TEXT", "REAL",
            "REAL", "TEXT", "INTEGER", "BLOB", "INTEGER", "INTEGER", "INTEGER"};

    private Long deviceNameId;
    private Long ownerId;
    private Long accessCategoryId;
    private Integer beaconPeriodMs;
    private Integer beaconTxPower;
    private String description;
    private String deviceName;
    private Double gpsLatitude;
    private Double gpsLongitude;
    private String eventDataEnabled;
    private Boolean iBeaconEnabled;
    private byte[] iBeaconUuid;
    private Integer iBeaconMajor;
    private Integer iBeaconMinor;
    private Byte iBeaconPower;

    /** A device name as the server's owner sync sends it (DeviceNameId, DeviceName, Description, BeaconPeriodMs, BeaconTxPower, EventDataEnabled). */
    static TRDeviceNameRecord fromServerJson(org.json.JSONObject json, Long ownerId) {
        TRDeviceNameRecord r = new TRDeviceNameRecord();
        r.deviceNameId = JsonUtils.getLong(json, "DeviceNameId", (Long) null);
        // ownerId is the caller's argument; no JSON key is read for it.
        r.ownerId = ownerId;
        r.deviceName = JsonUtils.getString(json, "DeviceName");
        r.description = JsonUtils.getString(json, "Description", (String) null);
        r.beaconPeriodMs = JsonUtils.getInteger(json, "BeaconPeriodMs", (Integer) null);
        r.beaconTxPower = JsonUtils.getInteger(json, "BeaconTxPower", (Integer) null);
        r.eventDataEnabled = JsonUtils.getString(json, "EventDataEnabled", (String) null);
        return r;
    }

    @Override public String getTableName() { return "tr_device_name"; }
    @Override public String[] getColumnNames() { return NAMES; }
    @Override public String[] getColumnTypes() { return TYPES; }
    @Override public String getPrimaryKey() { return "device_name_id"; }
    @Override public String getWhereClause() { return "device_name_id = ?"; }
    /**
     * With a null deviceNameId the argument is the text "null", so no row matches.
     */
    @Override public String[] getWhereArgs() { return new String[]{String.valueOf(deviceNameId)}; }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // iBeaconPower is widened to int for the INTEGER column, and fillFromCursor narrows it
        // back.
        Object[] values = {deviceNameId, ownerId, accessCategoryId, beaconPeriodMs, beaconTxPower, description, deviceName,
                gpsLatitude, gpsLongitude, eventDataEnabled, iBeaconEnabled, iBeaconUuid, iBeaconMajor, iBeaconMinor,
                iBeaconPower != null ? iBeaconPower.intValue() : null};
        // NAMES[i] must name values[i]. A field added to one without the other shifts every later
        // column.
        for (int i = 0; i < NAMES.length; i++) ContentValuesHelper.put(cv, NAMES[i], values[i]);
        return cv;
    }

    @Override
    public void fillFromCursor(Cursor c) {
        deviceNameId = CursorFields.getLong(c, "device_name_id");
        ownerId = CursorFields.getLong(c, "owner_id");
        accessCategoryId = CursorFields.getLong(c, "access_category_id");
        beaconPeriodMs = CursorFields.getInteger(c, "beacon_period_ms");
        beaconTxPower = CursorFields.getInteger(c, "beacon_tx_power");
        description = CursorFields.getString(c, "description");
        deviceName = CursorFields.getString(c, "device_name");
        gpsLatitude = CursorFields.getDouble(c, "gps_latitude");
        gpsLongitude = CursorFields.getDouble(c, "gps_longitude");
        eventDataEnabled = CursorFields.getString(c, "event_data_enabled");
        Integer enabled = CursorFields.getInteger(c, "ibeacon_enabled");
        // Any non-zero value is true; a null column stays null rather than becoming false.
        iBeaconEnabled = enabled != null ? enabled != 0 : null;
        // The blob is kept exactly as stored; its length is not checked here.
        iBeaconUuid = CursorFields.getBlob(c, "ibeacon_uuid");
        iBeaconMajor = CursorFields.getInteger(c, "ibeacon_major");
        iBeaconMinor = CursorFields.getInteger(c, "ibeacon_minor");
        Integer power = CursorFields.getInteger(c, "ibeacon_power");
        // byteValue keeps the low eight bits: a stored 200 comes back as -56, while values from
        // -128 to 127 come back unchanged.
        iBeaconPower = power != null ? power.byteValue() : null;
    }

    Long getDeviceNameId() { return deviceNameId; }
    Long getOwnerId() { return ownerId; }
    Long getAccessCategoryId() { return accessCategoryId; }
    Integer getBeaconPeriodMs() { return beaconPeriodMs; }
    Integer getBeaconTxPower() { return beaconTxPower; }
    String getDescription() { return description; }
    String getDeviceName() { return deviceName; }
    Double getGpsLatitude() { return gpsLatitude; }
    Double getGpsLongitude() { return gpsLongitude; }
    String getEventDataEnabled() { return eventDataEnabled; }
    Boolean getIBeaconEnabled() { return iBeaconEnabled; }
    byte[] getIBeaconUuid() { return iBeaconUuid; }
    Integer getIBeaconMajor() { return iBeaconMajor; }
    Integer getIBeaconMinor() { return iBeaconMinor; }
    Byte getIBeaconPower() { return iBeaconPower; }
}
