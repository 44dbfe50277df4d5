/*
 * Carries a discovery's tuning values, which startDiscovery passes to every TRDevice it updates.
 */
package com.brivono.fs.trframework;

/**
 * How a scan judges the locks it finds: RSSI smoothing (weight of the newest reading) and the
 * "intent to open" rule (a lock stronger than the RSSI for the time, in seconds).
 */
public class TRDiscoveryRequest {
    /** Whether locks an owner permission covers are listed, unless the app chose otherwise. */
    static final Boolean DEFAULT_INCLUDE_OWNER_PERMISSIONS = Boolean.TRUE;

    /**
     * Fixed when the request is built, not when the scan starts, so a request created early and
     * reused keeps its creation time.
     */
    final long startTime = System.currentTimeMillis();
    private float rssiAverageParam = 0.75f;
    /**
     * A reading of -55 is stronger than this default; -65 is not.
     */
    private float intentToOpenRssi = -60.0f;
    private float intentToOpenTime = 1.0f;

    public float getRssiAverageParam() { return rssiAverageParam; }
    public void setRssiAverageParam(float value) { rssiAverageParam = value; }
    public float getIntentToOpenRssi() { return intentToOpenRssi; }
    public void setIntentToOpenRssi(float value) { intentToOpenRssi = value; }
    public float getIntentToOpenTime() { return intentToOpenTime; }
    public void setIntentToOpenTime(float value) { intentToOpenTime = value; }
}
