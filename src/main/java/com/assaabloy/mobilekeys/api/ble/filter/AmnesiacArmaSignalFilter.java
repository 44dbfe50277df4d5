/*
 * Keeps one smoothed value and the last timestamp per instance; filter is synchronized so
 * concurrent samples update them one at a time.
 */
package com.assaabloy.mobilekeys.api.ble.filter;

/**
 * Exponential (ARMA) smoothing that forgets: a sample arriving more than {@code memoryMillis} after the
 * previous one restarts the filter at that sample.
 */
public class AmnesiacArmaSignalFilter implements SignalFilter {
    private final double weight;
    private final long memoryMillis;
    private double value;
    private long lastTimestamp = Long.MIN_VALUE;

    public AmnesiacArmaSignalFilter(double weight, long memoryMillis) {
        if (weight <= 0 || weight > 1) {
            throw new IllegalArgumentException("weight must be in (0, 1]");
        }
        this.weight = weight;
        this.memoryMillis = memoryMillis;
    }

    @Override
    public synchronized double filter(int rssi, long timestampMillis) {
        // The sentinel test comes first, so the subtraction never runs against Long.MIN_VALUE.
        // Example with weight 0.6 and memory 2000: -70 at 0 gives -70, -60 at 500 gives -64, and
        // -80 at 3000 restarts at -80.
        if (lastTimestamp == Long.MIN_VALUE || timestampMillis - lastTimestamp > memoryMillis) {
            value = rssi;
        } else {
            value += weight * (rssi - value);
        }
        lastTimestamp = timestampMillis;
        return value;
    }
}
