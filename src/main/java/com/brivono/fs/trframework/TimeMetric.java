/*
 * Records a start and an end timestamp, reports the elapsed time, and round-trips both through
 * JSON.
 */
package com.brivono.fs.trframework;

import org.json.JSONObject;

/** A start and end time in milliseconds; 0 means not set. */
class TimeMetric implements JsonModel {
    long startTime;
    long endTime;

    /** Clears both times; with start, the metric starts now. */
    void reset(boolean start) {
        // After reset(false), getDuration returns 0.
        startTime = start ? System.currentTimeMillis() : 0;
        endTime = 0;
    }

    /** Milliseconds from start to end, or to now while running; 0 if never started. */
    long getDuration() {
        if (startTime == 0) return 0;
        // For example, start 1000 and end 1500 give 500. While end is still 0, the result grows
        // with the clock until end is set.
        return (endTime != 0 ? endTime : System.currentTimeMillis()) - startTime;
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "startTime", startTime);
        JsonUtils.put(json, "endTime", endTime);
        return json;
    }

    @Override
    public void fillFromJson(JSONObject json) {
        startTime = JsonUtils.getLong(json, "startTime");
        endTime = JsonUtils.getLong(json, "endTime");
    }
}
