/*
 * The app-facing copy of an owner. It is built from a stored TROwnerRecord, or round-tripped
 * through JSON with readFromJson and toJson, which both use the same four lower-camel keys.
 */
package com.brivono.fs.trframework;

import org.json.JSONObject;

/** An owner (site) as the app sees it: id, name and system code. */
public class TROwner {
    private Long id;
    private String name;
    private String systemCode;
    private String description;

    /**
     * An empty instance for readFromJson to fill.
     */
    TROwner() { }

    /**
     * Copies only the four scalar fields; the record's logo and photos are not carried over.
     */
    TROwner(TROwnerRecord record) {
        id = record.getId();
        name = record.getName();
        systemCode = record.getSystemCode();
        description = record.getDescription();
    }

    void readFromJson(JSONObject json) {
        // Passes a null default, so an absent id stays null instead of becoming a number.
        id = JsonUtils.getLong(json, "id", (Long) null);
        name = JsonUtils.getString(json, "name");
        systemCode = JsonUtils.getString(json, "systemCode");
        description = JsonUtils.getString(json, "description");
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "id", id);
        JsonUtils.put(json, "name", name);
        JsonUtils.put(json, "systemCode", systemCode);
        JsonUtils.put(json, "description", description);
        return json;
    }

    public Long getId() { return id; }
    public String getName() { return name; }
    /** Eight upper-case hex digits. */
    public String getSystemCode() { return systemCode; }
    public String getDescription() { return description; }
}
