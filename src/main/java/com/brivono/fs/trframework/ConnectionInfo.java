/*
 * Holds the state of one connection session: timing values, lock and product codes, raw battery
 * bytes, per-step error objects and a running SessionMetrics. Callers create it and call
 * startMetrics before resetSession. At the end of an attempt, archiveErrors moves the current exit
 * code and errors into stateHistory and clears them for the next attempt, and getExitCodes later
 * reads that history back. For transfer it implements Parcelable by writing one JSON string built
 * by toJsonObject and rebuilding through fillFromJson, so only the fields those two methods handle
 * cross a parcel.
 */
package com.brivono.fs.trframework;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

class ConnectionInfo implements Parcelable, JsonModel {

    String sessionName;

    long keyTimestamp;

    double adjustedTicks;

    Long sessionId;

    Location location;

    long brokerReferenceTime;

    long brokerTime;

    TRError startSessionError;

    ConnectionError serviceDiscoveryError;

    ConnectionError characteristicNotifyError;

    ConnectionError characteristicTeardownError;

    ConnectionError disconnectError;

    SessionMetrics metrics;

    int mtu;

    byte[] keyBytes;

    long lockSerialNumber;

    long lockSystemCode;

    SessionManager2 sessionManager;

    int exitCode;

    int lastCommand;

    int connectionMode;

    short firmwareVersion;

    short familyCode;

    short productCode;

    String rawBatteryStatus;

    byte[] batteryStatus;

    byte[] batteryStatusBytes;

    ArrayList<DKTracking> trackings;

    DKTracking tracking;

    ArrayList<DKAuditLogRecord> auditLogRecords;

    byte[] extraData;

    int flags;

    BeaconPeripheral sessionTimer;

    int counter;

    int reserved;

    /**
     * Starts at None and is not written to JSON, so a copy rebuilt from a parcel starts at None
     * again.
     */
    SessionState2 state = SessionState2.None;

    /** Archive of recorded session error states. */
    private final ArrayList<HashMap<String, Object>> stateHistory = new ArrayList<HashMap<String, Object>>();

    /**
     * Byte 1 of batteryStatusBytes, read unsigned, counts tenths of a volt: 0x2A (42) gives 4.2f.
     * Returns 0 when no battery bytes are loaded.
     */
    float getBatteryVoltage() {
        return batteryStatusBytes != null ? ByteUtils2.readUInt8(batteryStatusBytes, 1) / 10f : 0;
    }

    /**
     * Byte 0 of the same array, read unsigned; it also returns 0 when no bytes are present, so 0
     * covers both cases.
     */
    int getStatusCode() {
        return batteryStatusBytes != null ? ByteUtils2.readUInt8(batteryStatusBytes, 0) : 0;
    }

    /**
     * The list is created on first use, so auditLogRecords stays null until a record is added and
     * readers must allow for null.
     */
    void addAuditLogRecord(DKAuditLogRecord record) {
        if (auditLogRecords == null) {
            auditLogRecords = new ArrayList<>();
        }
        auditLogRecords.add(record);
    }

    void addTracking(DKTracking tracking) {
        if (trackings == null) {
            trackings = new ArrayList<>();
        }
        trackings.add(tracking);
    }

    /**
     * Turns each archived entry's exit code into uppercase hex with no padding, oldest first: 255
     * gives "FF" and 0 gives "0". The list is empty until archiveErrors has run.
     */
    ArrayList<String> getExitCodes() {
        ArrayList<String> exitCodes = new ArrayList<>();
        for (int i = 0; i < stateHistory.size(); i++) {
            HashMap<String, Object> item = stateHistory.get(i);
            // Every entry comes from archiveErrors, which always stores this key as an Integer, so
            // the cast unboxes it.
            int exitCode = (int) item.get("exitCode");
            exitCodes.add(String.format(Locale.US, "%X", exitCode));
        }
        return exitCodes;
    }

    /**
     * Needs metrics (from startMetrics or from fillFromJson with a metrics entry) and a
     * sessionManager already set. The metrics are reset before the manager and started again after
     * it.
     */
    void resetSession() {
        metrics.reset();
        sessionManager.reset();
        metrics.start();
    }

    void startMetrics() {
        metrics = new SessionMetrics();
        metrics.start();
    }

    /**
     * The snapshot is taken before clearing; swapping the two blocks would archive zeros and
     * nulls.
     */
    void archiveErrors() {

        // accumulate previous session exit conditions ...
        HashMap<String, Object> map = new HashMap<>();
        map.put("exitCode", exitCode);
        map.put("startSessionError", startSessionError);
        map.put("serviceDiscoveryError", serviceDiscoveryError);
        map.put("characteristicNotifyStateSetupError", characteristicNotifyError);
        map.put("characteristicNotifyStateTeardownError", characteristicTeardownError);
        map.put("disconnectError", disconnectError);
        stateHistory.add(map);

        // reset state errors ...
        exitCode = 0;
        startSessionError = null;
        serviceDiscoveryError = null;
        characteristicNotifyError = null;
        characteristicTeardownError = null;
        disconnectError = null;
    }

    /**
     * sessionManager must already be set; when it has no provider, the previous location is kept.
     */
    void fetchLocation() {
        TRLocationProvider locationProvider = sessionManager.locationProvider;
        if (locationProvider != null) {
            location = locationProvider.getLocation();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole parcel payload is one JSON string, and the flags argument is not used.
        JSONObject object = toJsonObject();
        dest.writeString(object.toString());
    }

    @Override
    public void fillFromJson(JSONObject object) {
        keyTimestamp = JsonUtils.getLong(object, ("keytime"));
        adjustedTicks = JsonUtils.getDouble(object, ("adjustedTicks"));
        brokerReferenceTime = JsonUtils.getLong(object, ("brokerReferenceTime"));
        brokerTime = JsonUtils.getLong(object, ("brokerTime"));
        mtu = JsonUtils.getInt(object, ("mtu"));
        exitCode = JsonUtils.getInt(object, ("exitCode"));
        lastCommand = JsonUtils.getInt(object, ("lastCommand"));
        connectionMode = JsonUtils.getInt(object, ("connectionMode"));
        // Each narrowing cast keeps only the low 16 bits of the stored int.
        firmwareVersion = (short) JsonUtils.getInt(object, ("firmwareVersion"));
        familyCode = (short) JsonUtils.getInt(object, ("familyCode"));
        productCode = (short) JsonUtils.getInt(object, ("productCode"));
        String rawBatteryStatus = JsonUtils.getString(object, ("rawBatteryStatus"), (String) null);
        // When the key is missing, batteryStatusBytes keeps its previous value rather than being
        // cleared.
        if (rawBatteryStatus != null) {
            batteryStatusBytes = HexUtils2.fromHex(rawBatteryStatus);
        }
        // These two are read from "keyTime" and "elapsedTicks", the same keys toJsonObject writes
        // them to. "keyTime" is a different key from "keytime" because JSON keys are
        // case-sensitive.
        lockSerialNumber = JsonUtils.getLong(object, "keyTime");
        lockSystemCode = JsonUtils.getLong(object, "elapsedTicks");
        keyBytes = HexUtils2.fromHex(JsonUtils.getString(object, "keyBytes"));
        // Cleared first so that an object without a metrics entry leaves metrics null instead of a
        // stale instance.
        metrics = null;
        JSONObject metricsObject = JsonUtils.safeGet(JSONObject.class, object, ("metrics"));
        if (metricsObject != null) {
            metrics = new SessionMetrics();
            metrics.fillFromJson(metricsObject);
        }
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        JsonUtils.put(object, "keytime", keyTimestamp);
        JsonUtils.put(object, "adjustedTicks", adjustedTicks);
        JsonUtils.put(object, "brokerReferenceTime", brokerReferenceTime);
        JsonUtils.put(object, "brokerTime", brokerTime);
        JsonUtils.put(object, "metrics", metrics != null ? metrics.toJsonObject() : null);
        JsonUtils.put(object, "mtu", mtu);
        JsonUtils.put(object, "exitCode", exitCode);
        JsonUtils.put(object, "lastCommand", lastCommand);
        JsonUtils.put(object, "connectionMode", connectionMode);
        JsonUtils.put(object, "firmwareVersion", firmwareVersion);
        JsonUtils.put(object, "familyCode", familyCode);
        JsonUtils.put(object, "productCode", productCode);
        JsonUtils.put(object, "rawBatteryStatus", HexUtils2.toHex(batteryStatusBytes));
        JsonUtils.put(object, "keyTime", lockSerialNumber);
        JsonUtils.put(object, "elapsedTicks", lockSystemCode);
        JsonUtils.put(object, "keyBytes", HexUtils2.toHex(keyBytes));
        return object;
    }

    ConnectionInfo() {
        sessionName = HexUtils2.generateId();
    }

    /**
     * sessionName is not restored here, so it stays null in a rebuilt copy. When parseObject
     * yields null, every field keeps its default.
     */
    private ConnectionInfo(Parcel parcel) {
        String jsonString = parcel.readString();
        JSONObject object = JsonUtils.parseObject(jsonString);
        if (object != null) {
            fillFromJson(object);
        }
    }

    /**
     * Required by Parcelable; Android uses it to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<ConnectionInfo> CREATOR = new Creator<ConnectionInfo>() {
        @Override
        public ConnectionInfo createFromParcel(Parcel in) {
            return new ConnectionInfo(in);
        }

        @Override
        public ConnectionInfo[] newArray(int size) {
            return new ConnectionInfo[size];
        }
    };
}
