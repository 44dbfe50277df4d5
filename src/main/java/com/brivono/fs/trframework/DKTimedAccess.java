/*
 * Holds one timed access slot: a fixed slot number set at construction, plus an editable on flag,
 * daily window and weekday mask. toJsonObject and fromJsonArray use the same five keys, so a list
 * survives a JSON round trip. The constructor is package-private, so apps change slots the
 * framework gives them instead of making new ones.
 */
package com.brivono.fs.trframework;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** One time slot of a lock's timed access: when (minutes from midnight) and on which days (bit 0 = Monday) it is open. */
public class DKTimedAccess {
    private final int slot;
    private boolean enabled;
    /**
     * Minutes from midnight, e.g. 8:30 is 8 * 60 + 30 = 510.
     */
    private int startMinutes;
    private int endMinutes;
    /**
     * Weekday bitmask: 31 (binary 0011111) sets bits 0 to 4, Monday to Friday, and 96 sets bits 5
     * and 6, Saturday and Sunday.
     */
    private int days;

    DKTimedAccess(int slot) {
        this.slot = slot;
    }

    JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "slot", slot);
        JsonUtils.put(json, "enabled", enabled);
        JsonUtils.put(json, "startMinutes", startMinutes);
        JsonUtils.put(json, "endMinutes", endMinutes);
        JsonUtils.put(json, "days", days);
        return json;
    }

    /**
     * Each JSON element gives a fresh object, in array order; nothing checks ranges, so a start
     * after its end, an unknown day bit or a repeated slot passes through unchanged.
     */
    static ArrayList<DKTimedAccess> fromJsonArray(JSONArray array) {
        ArrayList<DKTimedAccess> list = new ArrayList<>();
        for (JSONObject json : JsonUtils.toObjectList(array)) {
            DKTimedAccess ta = new DKTimedAccess(JsonUtils.getInt(json, "slot"));
            ta.enabled = JsonUtils.getBoolean(json, "enabled");
            ta.startMinutes = JsonUtils.getInt(json, "startMinutes");
            ta.endMinutes = JsonUtils.getInt(json, "endMinutes");
            ta.days = JsonUtils.getInt(json, "days");
            list.add(ta);
        }
        return list;
    }

    public int getSlot() { return slot; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public int getStartMinutes() { return startMinutes; }
    public void setStartMinutes(int startMinutes) { this.startMinutes = startMinutes; }
    public int getEndMinutes() { return endMinutes; }
    public void setEndMinutes(int endMinutes) { this.endMinutes = endMinutes; }
    public int getDays() { return days; }
    public void setDays(int days) { this.days = days; }
}
