/*
 * Fixed snapshot of a reader's scan state, returning the values passed at construction (RSSI, raw
 * RSSI, last scan time, movement and scan history) through the Reader accessors.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.ble.Movement;
import com.assaabloy.mobilekeys.api.ble.Reader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class ScanResult2 extends Reader {

    private final int rssiValue;
    private final int rawRssiValue;
    private final long lastScanTime;
    private final Movement movement;
    private final Collection<Long> history;

    public ScanResult2(int rssiValue, int rawRssiValue, long lastScanTime, String physicalAddress, String displayName, DeviceAddress readerInfo, Movement movement, Collection<Long> history) {
        super(physicalAddress, displayName, readerInfo);
        this.rssiValue = rssiValue;
        this.rawRssiValue = rawRssiValue;
        this.lastScanTime = lastScanTime;
        this.movement = movement;
        // Copying before wrapping means later changes to the caller's collection do not show
        // through, and callers of scanHistory() cannot modify it; a null history throws
        // NullPointerException.
        this.history = Collections.unmodifiableCollection(new ArrayList<>(history));
    }

    @Override
    public Movement getMovement() {
        return movement;
    }

    @Override
    public long lastScanTimeStamp() {
        return lastScanTime;
    }

    @Override
    public int rawRssi() {
        return rawRssiValue;
    }

    @Override
    public int rssi() {
        return rssiValue;
    }

    @Override
    public Collection<Long> scanHistory() {
        return history;
    }
}
