/*
 * Collects one lock session's timings in five TimeMetric objects, plus its packet counters, and
 * converts them to and from JSON. reset clears everything, start begins the active timer, and
 * recordDisconnect closes the active and communication timers; the other timers and counters are
 * driven by the code that runs the session. The JSON key for each timer comes from TIMERS, paired
 * by index with timers().
 */
package com.brivono.fs.trframework;

import org.json.JSONObject;

/** Timing and packet counts of one session with a lock. */
class SessionMetrics implements JsonModel {
    final TimeMetric activeTimer = new TimeMetric();
    final TimeMetric connectTimer = new TimeMetric();
    final TimeMetric commTimer = new TimeMetric();
    final TimeMetric actionTimer = new TimeMetric();
    final TimeMetric userIntentTimer = new TimeMetric();
    int connectRetries;
    int rxBadChecksumCount;
    int rxMissedPacketRequestCount;
    int rxTotalPackets;
    int txMissedPacketRequestCount;
    int txRetryPackets;
    int txTotalPackets;

    /** Clears every timer and count. */
    void reset() {
        // Every timer gets reset(false); only start uses reset(true), and only on the active
        // timer.
        for (TimeMetric t : timers()) t.reset(false);
        connectRetries = rxBadChecksumCount = rxMissedPacketRequestCount = rxTotalPackets = 0;
        txMissedPacketRequestCount = txRetryPackets = txTotalPackets = 0;
    }

    /** The session starts now. */
    void start() {
        activeTimer.reset(true);
    }

    /** The link went down: the active and communication timers stop. */
    void recordDisconnect() {
        long now = System.currentTimeMillis();
        // An end time is written only when the timer has a start time and no end yet, so a second
        // disconnect keeps the first end time and an unstarted timer stays at zero.
        if (activeTimer.startTime != 0 && activeTimer.endTime == 0) activeTimer.endTime = now;
        if (commTimer.startTime != 0 && commTimer.endTime == 0) commTimer.endTime = now;
    }

    int getConnectRetries() { return connectRetries; }
    long getActiveDuration() { return activeTimer.getDuration(); }
    long getConnectDuration() { return connectTimer.getDuration(); }
    long getCommDuration() { return commTimer.getDuration(); }

    /**
     * The order must match TIMERS: index 0 is activeTimer under "active", index 4 is
     * userIntentTimer under "userIntent".
     */
    private TimeMetric[] timers() {
        return new TimeMetric[]{activeTimer, connectTimer, commTimer, actionTimer, userIntentTimer};
    }

    private static final String[] TIMERS = {"active", "connect", "comm", "action", "userIntent"};

    @Override
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        TimeMetric[] timers = timers();
        for (int i = 0; i < timers.length; i++) JsonUtils.put(json, TIMERS[i], timers[i].toJsonObject());
        JsonUtils.put(json, "connectRetries", connectRetries);
        JsonUtils.put(json, "rxBadChecksumCount", rxBadChecksumCount);
        JsonUtils.put(json, "rxMissedPacketRequestCount", rxMissedPacketRequestCount);
        JsonUtils.put(json, "rxTotalPackets", rxTotalPackets);
        JsonUtils.put(json, "txMissedPacketRequestCount", txMissedPacketRequestCount);
        JsonUtils.put(json, "txRetryPackets", txRetryPackets);
        JsonUtils.put(json, "txTotalPackets", txTotalPackets);
        return json;
    }

    @Override
    public void fillFromJson(JSONObject json) {
        TimeMetric[] timers = timers();
        // Timers are read back through the same index pairing that toJsonObject used, so
        // reordering either array swaps timer data.
        for (int i = 0; i < timers.length; i++) timers[i].fillFromJson(JsonUtils.getJsonObject(json, TIMERS[i]));
        connectRetries = JsonUtils.getInt(json, "connectRetries");
        rxBadChecksumCount = JsonUtils.getInt(json, "rxBadChecksumCount");
        rxMissedPacketRequestCount = JsonUtils.getInt(json, "rxMissedPacketRequestCount");
        rxTotalPackets = JsonUtils.getInt(json, "rxTotalPackets");
        txMissedPacketRequestCount = JsonUtils.getInt(json, "txMissedPacketRequestCount");
        txRetryPackets = JsonUtils.getInt(json, "txRetryPackets");
        txTotalPackets = JsonUtils.getInt(json, "txTotalPackets");
    }
}
