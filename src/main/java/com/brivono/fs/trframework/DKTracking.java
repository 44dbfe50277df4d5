/*
 * Holds one tracking event behind read-only public getters; the package-private fields are set by
 * SERIALIZER, whose fromJson and toJson share the five keys so an event survives a JSON round
 * trip.
 */
package com.brivono.fs.trframework;

import org.json.JSONObject;

/** One event of an operation with a lock, as reported to the app: its type, lock, time and duration. */
public class DKTracking {
    static final ParcelJsonSerializer<DKTracking> SERIALIZER = new ParcelJsonSerializer<DKTracking>() {
        @Override
        DKTracking fromJson(JSONObject json) {
            DKTracking t = new DKTracking();
            // Each key read here must match the one toJson writes below; renaming only one side
            // leaves that field at whatever JsonUtils returns for a missing key.
            t.type = JsonUtils.getInt(json, "type");
            t.serialNumber = JsonUtils.getLong(json, "serialNumber");
            t.timestamp = JsonUtils.getLong(json, "timestamp");
            t.duration = JsonUtils.getLong(json, "duration");
            t.exitCode = JsonUtils.getInt(json, "exitCode");
            return t;
        }

        @Override
        JSONObject toJson(DKTracking t) {
            JSONObject json = new JSONObject();
            // Adding a field means adding it here and in fromJson under the same key, or it is
            // lost on the way through JSON.
            JsonUtils.put(json, "type", t.type);
            JsonUtils.put(json, "serialNumber", t.serialNumber);
            JsonUtils.put(json, "timestamp", t.timestamp);
            JsonUtils.put(json, "duration", t.duration);
            JsonUtils.put(json, "exitCode", t.exitCode);
            return json;
        }
    };

    int type;
    long serialNumber;
    long timestamp;
    long duration;
    int exitCode;

    public int getType() { return type; }
    public long getSerialNumber() { return serialNumber; }
    public long getTimestamp() { return timestamp; }
    public long getDuration() { return duration; }
    public int getExitCode() { return exitCode; }
}
