/*
 * Holds the settings of a named device slot for an owner, plus the owner and a device serial
 * assigned later. Most values are nullable boxed types copied from a device-name record. Public
 * getters return the raw values, with null when unset. Package-private *Value getters put defaults
 * in place for code that needs primitives. Parceling writes the whole object, nested owner
 * included, as one JSON string, and reading a parcel parses that string back through readFromJson.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import org.json.JSONObject;

public final class TRDeviceName implements Parcelable {
    private Long accessCategoryId;
    private Long ownerId;
    private Integer beaconPeriodMs;
    private Integer beaconTxPower;
    private String description;
    private String deviceName;
    private Long deviceNameId;
    private Double gpsLatitude;
    private Double gpsLongitude;
    private Boolean iBeaconEnabled;
    private String eventDataEnabled;
    private byte[] iBeaconUuidBytes;
    private Integer iBeaconMajor;
    private Integer iBeaconMinor;
    private Byte iBeaconPower;
    private Long assignedDeviceSerial;
    private TROwner owner;
    
    public Long getAccessCategoryId() {
        return this.accessCategoryId;
    }

    public Long getOwnerId() {
        return this.ownerId;
    }

    public Integer getBeaconPeriodMs() {
        return this.beaconPeriodMs;
    }

    public Integer getBeaconTxPower() {
        return this.beaconTxPower;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public Long getDeviceNameId() {
        return this.deviceNameId;
    }

    public Double getGpsLatitude() {
        return this.gpsLatitude;
    }

    public Double getGpsLongitude() {
        return this.gpsLongitude;
    }

    public String getEventDataEnabled() {
        return this.eventDataEnabled;
    }

    public Boolean getiBeaconEnabled() {
        return this.iBeaconEnabled;
    }

    /**
     * A null flag counts as disabled.
     */
    boolean isIBeaconEnabled() {
        return this.iBeaconEnabled != null ? this.iBeaconEnabled.booleanValue() : false;
    }

    /**
     * Accepts only a 16-byte value. A null or wrong-length array, such as 10 bytes, yields the
     * shared all-zero holder array, and writing into that array would change what every later call
     * returns. A valid value is returned as the stored array itself.
     */
    byte[] getIBeaconUuidBytes() {
        if (this.iBeaconUuidBytes == null || this.iBeaconUuidBytes.length != 16) {
            return ZeroUuidHolder.zeroUuid;
        } else {
            return this.iBeaconUuidBytes;
        }
    }

    /**
     * Converts the raw stored bytes with no length check. A wrong-length UUID therefore still
     * shows here, while getIBeaconUuidBytes reports zeros for it.
     */
    public String getIBeaconUuid() {
        return HexUtils2.toHex(this.iBeaconUuidBytes);
    }

    public Integer getIBeaconMajor() {
        return this.iBeaconMajor;
    }

    /**
     * Missing major, minor and power values default to 0 in these primitive getters.
     */
    int getIBeaconMajorValue() {
        return this.iBeaconMajor != null ? this.iBeaconMajor.intValue() : 0;
    }

    public Integer getIBeaconMinor() {
        return this.iBeaconMinor;
    }

    int getIBeaconMinorValue() {
        return this.iBeaconMinor != null ? this.iBeaconMinor.intValue() : 0;
    }

    public Byte getIBeaconPower() {
        return this.iBeaconPower;
    }

    byte getIBeaconPowerValue() {
        return this.iBeaconPower != null ? this.iBeaconPower.byteValue() : (byte) 0;
    }

    /**
     * A missing TX power defaults to 100 and a missing beacon period to 1024. These match the
     * fallback config in TRDeviceInstallRequest.createBrokerConfig.
     */
    int getBeaconTxPowerValue() {
        return this.beaconTxPower != null ? this.beaconTxPower.intValue() : 100;
    }

    int getBeaconPeriodMsValue() {
        return this.beaconPeriodMs != null ? this.beaconPeriodMs.intValue() : 1024;
    }

    public Long getAssignedDeviceSerial() {
        return this.assignedDeviceSerial;
    }

    public TROwner getOwner() {
        return this.owner;
    }

    public void setOwner(TROwner owner) {
        this.owner = owner;
    }

    /**
     * Copies every record field except the assigned serial, which stays null until
     * setAssignedDeviceSerial is called.
     */
    TRDeviceName(TRDeviceNameRecord deviceNameRecord, TROwner owner) {
        this.owner = owner;
        this.accessCategoryId = deviceNameRecord.getAccessCategoryId();
        this.ownerId = deviceNameRecord.getOwnerId();
        this.beaconPeriodMs = deviceNameRecord.getBeaconPeriodMs();
        this.beaconTxPower = deviceNameRecord.getBeaconTxPower();
        this.description = deviceNameRecord.getDescription();
        this.deviceName = deviceNameRecord.getDeviceName();
        this.deviceNameId = deviceNameRecord.getDeviceNameId();
        this.gpsLatitude = deviceNameRecord.getGpsLatitude();
        this.gpsLongitude = deviceNameRecord.getGpsLongitude();
        this.eventDataEnabled = deviceNameRecord.getEventDataEnabled();
        this.iBeaconEnabled = deviceNameRecord.getIBeaconEnabled();
        this.iBeaconUuidBytes = deviceNameRecord.getIBeaconUuid();
        this.iBeaconMajor = deviceNameRecord.getIBeaconMajor();
        this.iBeaconMinor = deviceNameRecord.getIBeaconMinor();
        this.iBeaconPower = deviceNameRecord.getIBeaconPower();
    }

    void setAssignedDeviceSerial(Long assignedDeviceSerial) {
        this.assignedDeviceSerial = assignedDeviceSerial;
    }

    /**
     * Null ids print as "null" even with %d, e.g. "deviceName: Lobby, deviceNameId: 7, ownerId:
     * null". Any formatting exception falls back to Object.toString.
     */
    @Override
    public String toString() {
        try {
            return String.format(Locale.US, "deviceName: %s, deviceNameId: %d, ownerId: %d", this.deviceName, this.deviceNameId, this.ownerId);
        } catch (Exception ex) {
            return super.toString();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ignores flags and writes the full state as a single JSON string, which the Parcel
     * constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.toJsonObject().toString());
    }

    public static final Parcelable.Creator<TRDeviceName> CREATOR = new Parcelable.Creator<TRDeviceName>() {
        public TRDeviceName createFromParcel(Parcel in) {
            return new TRDeviceName(in);
        }

        public TRDeviceName[] newArray(int size) {
            return new TRDeviceName[size];
        }
    };

    /**
     * If the string does not parse to an object, every field, the owner included, stays null.
     */
    private TRDeviceName(Parcel in) {
        JSONObject jsonObject = JsonUtils.parseObject(in.readString());
        if (jsonObject != null) {
            this.readFromJson(jsonObject);
        }
    }

    /**
     * The constant names are the JSON keys for both writing and reading, so renaming one changes
     * the format on both sides.
     */
    private static enum DeviceNameJsonKey {
        accessCategoryId,
        ownerId,
        beaconPeriodMs,
        beaconTxPower,
        description,
        deviceName,
        deviceNameId,
        gpsLatitude,
        gpsLongitude,
        iBeaconEnabled,
        eventDataEnabled,
        iBeaconUuid,
        iBeaconMajor,
        iBeaconMinor,
        iBeaconPower,
        assignedDeviceSerial,
        owner
    }

    private void readFromJson(JSONObject jsonObject) {
        this.accessCategoryId = JsonUtils.getLong(jsonObject, DeviceNameJsonKey.accessCategoryId.name());
        this.ownerId = JsonUtils.getLong(jsonObject, DeviceNameJsonKey.ownerId.name());
        this.beaconPeriodMs = JsonUtils.getInteger(jsonObject, DeviceNameJsonKey.beaconPeriodMs.name());
        this.beaconTxPower = JsonUtils.getInteger(jsonObject, DeviceNameJsonKey.beaconTxPower.name());
        this.description = JsonUtils.getString(jsonObject, DeviceNameJsonKey.description.name());
        this.deviceName = JsonUtils.getString(jsonObject, DeviceNameJsonKey.deviceName.name());
        this.deviceNameId = JsonUtils.getLong(jsonObject, DeviceNameJsonKey.deviceNameId.name());
        this.gpsLatitude = JsonUtils.getDouble(jsonObject, DeviceNameJsonKey.gpsLatitude.name(), (Double)null);
        this.gpsLongitude = JsonUtils.getDouble(jsonObject, DeviceNameJsonKey.gpsLongitude.name(), (Double)null);
        this.iBeaconEnabled = JsonUtils.getBoolean(jsonObject, DeviceNameJsonKey.iBeaconEnabled.name());
        this.eventDataEnabled = JsonUtils.getString(jsonObject, DeviceNameJsonKey.eventDataEnabled.name());
        // The UUID travels as a hex string and is turned back into bytes here, matching
        // toJsonObject.
        this.iBeaconUuidBytes = HexUtils2.fromHex(JsonUtils.getString(jsonObject, DeviceNameJsonKey.iBeaconUuid.name()));
        this.iBeaconMajor = JsonUtils.getInteger(jsonObject, DeviceNameJsonKey.iBeaconMajor.name());
        this.iBeaconMinor = JsonUtils.getInteger(jsonObject, DeviceNameJsonKey.iBeaconMinor.name());
        // Read with getInt rather than a nullable getter, so the result is never null, even when
        // the power was null when written. The cast keeps the low 8 bits: a stored -56 comes back
        // as -56, and 200 would become -56.
        this.iBeaconPower = Byte.valueOf((byte)JsonUtils.getInt(jsonObject, DeviceNameJsonKey.iBeaconPower.name()));
        this.assignedDeviceSerial = JsonUtils.getLong(jsonObject, DeviceNameJsonKey.assignedDeviceSerial.name());
        // Reset first, so a missing owner key leaves no owner rather than a previous one.
        this.owner = null;
        JSONObject jsonObjectRaw = JsonUtils.getJsonObject(jsonObject, DeviceNameJsonKey.owner.name());
        if (jsonObjectRaw != null) {
            this.owner = new TROwner();
            this.owner.readFromJson(jsonObjectRaw);
        }
    }

    private JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.put(jsonObject, DeviceNameJsonKey.accessCategoryId, this.getAccessCategoryId());
        JsonUtils.put(jsonObject, DeviceNameJsonKey.ownerId, this.getOwnerId());
        JsonUtils.put(jsonObject, DeviceNameJsonKey.beaconPeriodMs, this.getBeaconPeriodMs());
        JsonUtils.put(jsonObject, DeviceNameJsonKey.beaconTxPower, this.getBeaconTxPower());
        JsonUtils.put(jsonObject, DeviceNameJsonKey.description, this.getDescription());
        JsonUtils.put(jsonObject, DeviceNameJsonKey.deviceName, this.getDeviceName());
        JsonUtils.put(jsonObject, DeviceNameJsonKey.deviceNameId, this.getDeviceNameId());
        JsonUtils.put(jsonObject, DeviceNameJsonKey.gpsLatitude, this.getGpsLatitude());
        JsonUtils.put(jsonObject, DeviceNameJsonKey.gpsLongitude, this.getGpsLongitude());
        JsonUtils.put(jsonObject, DeviceNameJsonKey.iBeaconEnabled, this.getiBeaconEnabled());
        JsonUtils.put(jsonObject, DeviceNameJsonKey.eventDataEnabled, this.eventDataEnabled);
        JsonUtils.put(jsonObject, DeviceNameJsonKey.iBeaconUuid, HexUtils2.toHex(this.iBeaconUuidBytes));
        JsonUtils.put(jsonObject, DeviceNameJsonKey.iBeaconMajor, this.getIBeaconMajor());
        JsonUtils.put(jsonObject, DeviceNameJsonKey.iBeaconMinor, this.getIBeaconMinor());
        JsonUtils.put(jsonObject, DeviceNameJsonKey.iBeaconPower, this.getIBeaconPower());
        JsonUtils.put(jsonObject, DeviceNameJsonKey.assignedDeviceSerial, this.getAssignedDeviceSerial());
        // The owner key is written only when an owner exists, which matches readFromJson leaving
        // the owner null when the key is absent.
        if (this.owner != null) {
            JsonUtils.put(jsonObject, DeviceNameJsonKey.owner, this.owner.toJson());
        }

        return jsonObject;
    }

    /**
     * The nested holder creates the zero array only when it is first used, and every instance
     * shares that one array.
     */
    static class ZeroUuidHolder {
        static final byte[] zeroUuid = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }

}
