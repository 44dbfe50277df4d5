/*
 * Holds one server-issued cookie and moves it between three forms: the sync JSON (fillFromJson), a
 * tr_cookie row (toContentValues and fillFromCursor), and the fields parsed out of its data bytes
 * (applyData). COLUMNS drives both the schema and the row. Each entry's third field is the schema
 * version that added the column, and the static upgrade and downgrade methods hand that version to
 * SqlSchemaUtils to get the SQL that adds or drops that version's columns. A cookie read from JSON
 * has no system code or authorization type until applyData runs over its data. Metadata travels
 * beside the row in TRCookieMetaData records, which setMetaData loads.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.protobuf.InvalidProtocolBufferException;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A credential or permission the sync server issued (table tr_cookie). Legacy cookies carry a
 * permission type (0 identity, 1 configuration, 51 key owner, 52 key device); protobuf cookies a
 * credential type (NextGenCredential.CredentialType) and, for authorizations, an authorization type
 * (53 single lock, 54 systemwide). The lock and system the cookie applies to are read from its data.
 */
class TRCookie implements DatabaseRecord, JsonModel {
    /** {column, type, schema version that added it}. */
    private static final String[][] COLUMNS = {{"row_id", "INTEGER PRIMARY KEY AUTOINCREMENT", "1"},
            {"number", "INTEGER", "1"}, {"type", "INTEGER", "1"}, {"serial_number", "INTEGER", "1"},
            {"system_code", "INTEGER", "1"}, {"data", "BLOB", "1"}, {"start_time", "INTEGER", "1"},
            {"end_time", "INTEGER", "1"}, {"owner_id", "INTEGER", "5"}, {"owner_name", "TEXT", "5"},
            {"device_name", "TEXT", "8"}, {"device_description", "TEXT", "8"}, {"access_category", "TEXT", "8"},
            {"access_category_description", "TEXT", "8"}, {"permission_id", "INTEGER", "9"},
            {"permission_name", "TEXT", "9"}, {"permission_description", "TEXT", "9"},
            {"access_start_date", "INTEGER", "9"}, {"access_end_date", "INTEGER", "9"},
            {"card_category_name", "TEXT", "13"}, {"card_category_description", "TEXT", "13"},
            {"set_id", "TEXT", "13"}, {"latitude", "REAL", "13"}, {"longitude", "REAL", "13"},
            {"protobuf_type", "INTEGER", "14"}, {"protobuf_auth_type", "INTEGER", "14"},
            {"tethering_enabled", "INTEGER", "16"}, {"tethering_timeout", "INTEGER", "16"}};

    /**
     * Null until the row is read back, and fillFromJson clears it. With a null rowId, getWhereArgs
     * yields the text "null", which matches no row_id.
     */
    private Long rowId;
    private Integer number;
    /**
     * Whether a cookie is protobuf is decided by protobufType alone (isProtobuf), never by this
     * field.
     */
    private Integer type;
    private Long serialNumber;
    /**
     * Never read from the JSON: applyData derives it from the data bytes, and fillFromJson resets
     * it to null.
     */
    private Long systemCode;
    /**
     * Raw credential bytes: a legacy cookie holds a system code at offset 8, and a protobuf cookie
     * is parsed by CredentialFactory.
     */
    private byte[] data;
    private Long startTime;
    private Long endTime;
    private Long ownerId;
    private String ownerName;
    private String deviceName;
    private String deviceDescription;
    private String accessCategory;
    private String accessCategoryDescription;
    private Long permissionId;
    private String permissionName;
    private String permissionDescription;
    private Long accessStartDate;
    private Long accessEndDate;
    private String cardCategoryName;
    private String cardCategoryDescription;
    private String setId;
    private Double latitude;
    private Double longitude;
    private Integer protobufType;
    /**
     * Set only by applyData from a signed authorization, or read back from the row.
     */
    private Integer protobufAuthType;
    /**
     * Has three states: null means unknown, and isTetheringEnabled reads null as false.
     */
    private Boolean tetheringEnabled;
    private Integer tetheringTimeout;
    /**
     * Final and shared: fillFromJson and setMetaData clear and refill it in place. getMetaData
     * hands out this same map, so a caller's edits change the cookie.
     */
    private final HashMap<String, String> metaData = new HashMap<>();

    /**
     * Each pair turns one schema version's entries of COLUMNS into SQL for tr_cookie. A column
     * added to COLUMNS under a new version needs a matching pair here and a value in values() at
     * the same index.
     */
    static ArrayList<String> upgradeToV5Sql() { return SqlSchemaUtils.addColumnsSql("tr_cookie", COLUMNS, 5); }
    static ArrayList<String> downgradeFromV5Sql() { return SqlSchemaUtils.dropColumnsSql("tr_cookie", COLUMNS, 5); }
    static ArrayList<String> upgradeToV8Sql() { return SqlSchemaUtils.addColumnsSql("tr_cookie", COLUMNS, 8); }
    static ArrayList<String> downgradeFromV8Sql() { return SqlSchemaUtils.dropColumnsSql("tr_cookie", COLUMNS, 8); }
    static ArrayList<String> upgradeToV9Sql() { return SqlSchemaUtils.addColumnsSql("tr_cookie", COLUMNS, 9); }
    static ArrayList<String> downgradeFromV9Sql() { return SqlSchemaUtils.dropColumnsSql("tr_cookie", COLUMNS, 9); }
    static ArrayList<String> upgradeToV13Sql() { return SqlSchemaUtils.addColumnsSql("tr_cookie", COLUMNS, 13); }
    static ArrayList<String> downgradeFromV13Sql() { return SqlSchemaUtils.dropColumnsSql("tr_cookie", COLUMNS, 13); }
    static ArrayList<String> upgradeToV14Sql() { return SqlSchemaUtils.addColumnsSql("tr_cookie", COLUMNS, 14); }
    static ArrayList<String> downgradeFromV14Sql() { return SqlSchemaUtils.dropColumnsSql("tr_cookie", COLUMNS, 14); }
    static ArrayList<String> upgradeToV16Sql() { return SqlSchemaUtils.addColumnsSql("tr_cookie", COLUMNS, 16); }
    static ArrayList<String> downgradeFromV16Sql() { return SqlSchemaUtils.dropColumnsSql("tr_cookie", COLUMNS, 16); }

    /**
     * Values in exactly the order of COLUMNS, 28 of each. toContentValues pairs them by index, so
     * a column added to one array but not the other shifts every later value into the wrong
     * column.
     */
    private Object[] values() {
        return new Object[]{rowId, number, type, serialNumber, systemCode, data, startTime, endTime, ownerId, ownerName,
                deviceName, deviceDescription, accessCategory, accessCategoryDescription, permissionId, permissionName,
                permissionDescription, accessStartDate, accessEndDate, cardCategoryName, cardCategoryDescription, setId,
                latitude, longitude, protobufType, protobufAuthType, tetheringEnabled, tetheringTimeout};
    }

    @Override
    public String getTableName() {
        return "tr_cookie";
    }

    @Override
    public String[] getColumnNames() {
        // Passes 17, which is higher than every version listed in COLUMNS (16 at most).
        return SqlSchemaUtils.toColumnNames(SqlSchemaUtils.columnsAt(COLUMNS, 17));
    }

    @Override
    public String[] getColumnDefinitions() {
        return SqlSchemaUtils.toColumnDefinitions(SqlSchemaUtils.columnsAt(COLUMNS, 17));
    }

    @Override
    public String getPrimaryKey() {
        // No primary key name is given; rows are matched by row_id through getWhereClause instead.
        return null;
    }

    @Override
    public String getWhereClause() {
        return "row_id = ?";
    }

    @Override
    public String[] getWhereArgs() {
        return new String[]{String.valueOf(rowId)};
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        Object[] values = values();
        for (int i = 0; i < COLUMNS.length; i++) ContentValuesHelper.put(cv, COLUMNS[i][0], values[i]);
        return cv;
    }

    @Override
    public void fillFromCursor(Cursor c) {
        rowId = CursorFields.getLong(c, "row_id");
        number = CursorFields.getInteger(c, "number");
        type = CursorFields.getInteger(c, "type");
        serialNumber = CursorFields.getLong(c, "serial_number");
        systemCode = CursorFields.getLong(c, "system_code");
        data = CursorFields.getBlob(c, "data");
        startTime = CursorFields.getLong(c, "start_time");
        endTime = CursorFields.getLong(c, "end_time");
        ownerId = CursorFields.getLong(c, "owner_id");
        ownerName = CursorFields.getString(c, "owner_name");
        deviceName = CursorFields.getString(c, "device_name");
        deviceDescription = CursorFields.getString(c, "device_description");
        accessCategory = CursorFields.getString(c, "access_category");
        accessCategoryDescription = CursorFields.getString(c, "access_category_description");
        permissionId = CursorFields.getLong(c, "permission_id");
        permissionName = CursorFields.getString(c, "permission_name");
        permissionDescription = CursorFields.getString(c, "permission_description");
        accessStartDate = CursorFields.getLong(c, "access_start_date");
        accessEndDate = CursorFields.getLong(c, "access_end_date");
        cardCategoryName = CursorFields.getString(c, "card_category_name");
        cardCategoryDescription = CursorFields.getString(c, "card_category_description");
        setId = CursorFields.getString(c, "set_id");
        latitude = CursorFields.getDouble(c, "latitude");
        longitude = CursorFields.getDouble(c, "longitude");
        protobufType = CursorFields.getInteger(c, "protobuf_type");
        protobufAuthType = CursorFields.getInteger(c, "protobuf_auth_type");
        Integer tethering = CursorFields.getInteger(c, "tethering_enabled");
        // Any non-zero value is true. A null column, as in a row written before schema 16 added
        // it, stays null rather than becoming false.
        tetheringEnabled = tethering != null ? tethering != 0 : null;
        tetheringTimeout = CursorFields.getInteger(c, "tethering_timeout");
    }

    /** Reads one cookie of the sync JSON; every field is reset, so one instance can read many. */
    @Override
    public void fillFromJson(JSONObject json) {
        // rowId, protobufAuthType and systemCode have no JSON key. They are nulled here so a
        // reused instance does not carry the previous cookie's values, and applyData fills in the
        // last two.
        rowId = null;
        number = JsonUtils.getInteger(json, "CookieNum");
        type = JsonUtils.getInteger(json, "Type");
        protobufType = JsonUtils.getInteger(json, "ProtobufType");
        protobufAuthType = null;
        // The cast null selects the overload that takes a default and makes that default null, so
        // a missing number stays null rather than 0.
        serialNumber = JsonUtils.getLong(json, "SerialNumber", (Long) null);
        systemCode = null;
        data = JsonUtils.getBytes(json, "Data");
        startTime = JsonUtils.getLong(json, "StartTime", (Long) null);
        endTime = JsonUtils.getLong(json, "EndTime", (Long) null);
        ownerId = JsonUtils.getLong(json, "Owner_ID", (Long) null);
        ownerName = JsonUtils.getString(json, "OwnerName");
        deviceName = JsonUtils.getString(json, "DeviceName");
        deviceDescription = JsonUtils.getString(json, "DeviceDescription");
        accessCategory = JsonUtils.getString(json, "AccessCategory");
        accessCategoryDescription = JsonUtils.getString(json, "AccessCategoryDescription");
        permissionId = JsonUtils.getLong(json, "Permission_ID", (Long) null);
        permissionName = JsonUtils.getString(json, "PermissionName");
        permissionDescription = JsonUtils.getString(json, "PermissionDescription");
        accessStartDate = JsonUtils.safeGetDate(json, "AccessStartDate");
        accessEndDate = JsonUtils.safeGetDate(json, "AccessEndDate");
        cardCategoryName = JsonUtils.getString(json, "CardCategoryName");
        cardCategoryDescription = JsonUtils.getString(json, "CardCategoryDescription");
        setId = JsonUtils.getString(json, "Set_ID");
        latitude = JsonUtils.getDouble(json, "Latitude", (Double) null);
        longitude = JsonUtils.getDouble(json, "Longitude", (Double) null);
        // The has check keeps an absent key as null, so the column stays null and
        // isTetheringEnabled reads false.
        tetheringEnabled = json.has("TetheringEnabled") ? JsonUtils.getBoolean(json, "TetheringEnabled") : null;
        tetheringTimeout = JsonUtils.getInteger(json, "TetheringTimeout");
        // The previous cookie's metadata is dropped even when this JSON has no MetaData object.
        metaData.clear();
        JSONObject meta = JsonUtils.getJsonObject(json, "MetaData");
        if (meta != null) metaData.putAll(JsonUtils.jsonToMap(meta));
    }

    /**
     * Takes the lock, system and validity the cookie's data names: a legacy cookie holds its system
     * code at offset 8; a protobuf identity its system code; a signed authorization its type, lock
     * serial (0 for systemwide, so a device takes the advertised one), system code and validity.
     */
    void applyData(byte[] data) {
        // data is stored before any check, so even a null or unparsable array replaces the old
        // bytes, and CredentialFactory.parse below receives this cookie holding them.
        this.data = data;
        // On null, systemCode and the authorization fields keep whatever they held.
        if (data == null) return;
        if (!isProtobuf()) {
            // An array shorter than 12 bytes cannot hold four bytes at offsets 8 to 11, so
            // systemCode is left unchanged.
            if (data.length >= 12) systemCode = ByteUtils2.readUInt32(1, data, 8);
            return;
        }
        // The parsed message's type decides what is read; a message of any other type changes
        // nothing beyond data.
        Object message = CredentialFactory.parse(this);
        if (message instanceof NextGenCredential.KeyIdentityCredential) {
            systemCode = ByteUtils2.toLong(((NextGenCredential.KeyIdentityCredential) message).getSystemCode());
        } else if (message instanceof NextGenCredential.KeyAuthorizationCredentialWithSignature) {
            try {
                NextGenCredential.KeyAuthorizationCredential authorization = NextGenCredential.KeyAuthorizationCredential
                        .parseFrom(((NextGenCredential.KeyAuthorizationCredentialWithSignature) message).getCredential());
                protobufAuthType = authorization.getAuthorizationTypeValue();
                // Read as unsigned, so a serial of 0xFFFFFFFF becomes 4294967295, not -1.
                serialNumber = Integer.toUnsignedLong(authorization.getSerialNumber());
                systemCode = ByteUtils2.toLong(authorization.getSystemCode());
                startTime = authorization.getStartTime();
                endTime = authorization.getEndTime();
            } catch (InvalidProtocolBufferException e) {
                Log2.error(TRCookie.class, "applyData", e);
            }
        }
    }

    boolean isProtobuf() {
        // A JSON cookie without ProtobufType is therefore treated as legacy.
        return protobufType != null;
    }

    void setMetaData(ArrayList<TRCookieMetaData> records) {
        metaData.clear();
        // When a key repeats, the later record's value wins.
        for (TRCookieMetaData r : records) metaData.put(r.getKey(), r.getValue());
    }

    HashMap<String, String> getMetaData() {
        return metaData;
    }

    Long getRowId() { return rowId; }
    Integer getNumber() { return number; }
    byte[] getData() { return data; }
    void setData(byte[] data) { this.data = data; }
    /**
     * A missing start or end time reads as 0.
     */
    long getStartTime() { return startTime != null ? startTime : 0; }
    long getEndTime() { return endTime != null ? endTime : 0; }
    Long getOwnerId() { return ownerId; }
    void setOwnerId(Long ownerId) { this.ownerId = ownerId; }
    Long getSystemCode() { return systemCode; }
    Long getSerialNumber() { return serialNumber; }
    /** The protobuf credential type, or null for a legacy cookie. */
    Integer getCookieType() { return protobufType; }
    void setCookieType(Integer type) { this.protobufType = type; }
    /** The legacy permission type (51 key owner, 52 key device). */
    Integer getPermissionType() { return type; }
    /** The authorization type of a protobuf authorization (53 key device, 54 key owner). */
    Integer getSecondaryPermissionType() { return protobufAuthType; }
    String getOwnerName() { return ownerName; }
    String getDeviceName() { return deviceName; }
    String getDeviceDescription() { return deviceDescription; }
    String getAccessCategory() { return accessCategory; }
    String getAccessCategoryDescription() { return accessCategoryDescription; }
    Long getPermissionId() { return permissionId; }
    String getPermissionName() { return permissionName; }
    String getPermissionDescription() { return permissionDescription; }
    Long getAccessStartDate() { return accessStartDate; }
    Long getAccessEndDate() { return accessEndDate; }
    String getCardCategoryName() { return cardCategoryName; }
    String getCardCategoryDescription() { return cardCategoryDescription; }
    String getSetId() { return setId; }
    Double getLatitude() { return latitude; }
    Double getLongitude() { return longitude; }
    boolean isTetheringEnabled() { return tetheringEnabled != null && tetheringEnabled; }
    int getTetheringTimeout() { return tetheringTimeout != null ? tetheringTimeout : 0; }
}
