/*
 * Three sensitivity levels, each carrying a fixed RSSI offset.
 */
package com.assaabloy.mobilekeys.api.ble;

/** How far from a reader an opening is allowed: an offset added to each RSSI sample. */
public enum RssiSensitivity {
    /**
     * Example: with LOW, a sample of -60 counts as -65, so the phone must be nearer to reach the
     * same threshold.
     */
    LOW(-5),
    NORMAL(0),
    HIGH(5);

    private final int offset;

    RssiSensitivity(int offset) {
        this.offset = offset;
    }

    public int offset() {
        return offset;
    }
}
