/*
 * Holds one audit log entry behind read-only public getters; the package-private fields are set by
 * SERIALIZER, whose fromJson and toJson use the same three keys so a record survives a JSON round
 * trip.
 */
package com.brivono.fs.trframework;

import org.json.JSONObject;

/** One entry of a lock's audit log: when, what happened and which credential did it. */
public class DKAuditLogRecord {
    static final ParcelJsonSerializer<DKAuditLogRecord> SERIALIZER = new ParcelJsonSerializer<DKAuditLogRecord>() {
        @Override
        DKAuditLogRecord fromJson(JSONObject json) {
            DKAuditLogRecord r = new DKAuditLogRecord();
            // Each key read here must match the one toJson writes; renaming only one side leaves
            // that field at whatever JsonUtils returns for a missing key.
            r.timestamp = JsonUtils.getLong(json, "timestamp");
            r.eventCode = JsonUtils.getInt(json, "eventCode");
            r.credentialNumber = JsonUtils.getLong(json, "credentialNumber");
            return r;
        }

        @Override
        JSONObject toJson(DKAuditLogRecord r) {
            JSONObject json = new JSONObject();
            JsonUtils.put(json, "timestamp", r.timestamp);
            JsonUtils.put(json, "eventCode", r.eventCode);
            JsonUtils.put(json, "credentialNumber", r.credentialNumber);
            return json;
        }
    };

    long timestamp;
    int eventCode;
    long credentialNumber;

    public long getTimestamp() { return timestamp; }
    public int getEventCode() { return eventCode; }
    public long getCredentialNumber() { return credentialNumber; }
}
