/*
 * Keeps a reader's latest RSSI. Each update stores the raw sample, adds the sensitivity offset,
 * runs the result through the reader's SignalFilter and rounds it. It also records the timestamp
 * in a bounded history. Every method is synchronized, so other threads read a consistent sample.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;

/** A reader's RSSI: each sample corrected by the sensitivity and smoothed by the reader's filter. */
public final class SignalTracker {
    private static final int HISTORY_SIZE = 10;

    private final SignalFilter filter;
    private final Deque<Long> history = new ArrayDeque<>();
    /**
     * Integer.MIN_VALUE until the first update, as is rawRssi.
     */
    private int currentRssi = Integer.MIN_VALUE;
    private int rawRssi = Integer.MIN_VALUE;
    private long lastTimestamp;

    public SignalTracker(SignalFilter filter) {
        this.filter = filter;
    }

    public synchronized void update(int rssi, long timestamp, RssiSensitivity sensitivity) {
        rawRssi = rssi;
        lastTimestamp = timestamp;
        // A null sensitivity adds nothing; for example, rssi -70 with offset 5 is filtered as -65.
        int corrected = rssi + (sensitivity == null ? 0 : sensitivity.offset());
        currentRssi = (int) Math.round(filter.filter(corrected, timestamp));
        history.addLast(timestamp);
        // Keeps only the last HISTORY_SIZE timestamps: the eleventh update drops the oldest one.
        if (history.size() > HISTORY_SIZE) {
            history.removeFirst();
        }
    }

    public synchronized int currentRssi() {
        return currentRssi;
    }

    public synchronized int rawRssi() {
        return rawRssi;
    }

    public synchronized long lastTimestamp() {
        return lastTimestamp;
    }

    public synchronized Collection<Long> history() {
        // Returns a copy, so a caller can iterate it outside the lock while updates continue.
        return new ArrayList<>(history);
    }
}
