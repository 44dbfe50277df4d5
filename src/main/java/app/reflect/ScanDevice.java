/*
 * Scanned BLE device that smooths incoming RSSI through a SignalTracker and classifies movement
 * from the smoothed value. updateRssi() passes only negative readings to the filter. It then
 * compares the filtered RSSI with the last reading that crossed the threshold to set TOWARDS, AWAY
 * or STATIC. Equality and hashing use only the device address, so instances with the same address
 * are equal whatever their name or signal state.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.ble.Device;
import com.assaabloy.mobilekeys.api.ble.Movement;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.assaabloy.mobilekeys.api.ble.filter.AmnesiacArmaSignalFilter;
import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter;

public class ScanDevice extends Device {

    /**
     * Filtered RSSI must move by more than 15 from the reference reading before movement leaves
     * STATIC.
     */
    private static final int MOVEMENT_THRESHOLD = 15;
    private final SignalTracker signalFilter;
    private Movement movement;
    private boolean hasReceivedSignal;
    private int lastRssi;
    public DeviceAddress readerInfo;

    public ScanDevice(String chipIdentifier, String bluetoothId, DeviceAddress readerInfo) {
        this(chipIdentifier, bluetoothId, readerInfo, new AmnesiacArmaSignalFilter(0.6, 2000L));
    }

    public ScanDevice(String bluetoothId, String displayName, DeviceAddress readerInfo, SignalFilter signalFilter) {
        super(bluetoothId, displayName);
        this.hasReceivedSignal = false;
        this.movement = Movement.STATIC;
        // For a first filtered reading such as -60, the difference from Integer.MIN_VALUE is
        // 2147483588, so it becomes TOWARDS and sets the reference.
        this.lastRssi = Integer.MIN_VALUE;
        this.readerInfo = readerInfo;
        this.signalFilter = new SignalTracker(signalFilter);
    }

    private void updateMovement(int currentRssi) {
        // Example: reference -70 and filtered -52 give +18, so TOWARDS and -52 becomes the
        // reference; -60 gives +10, so STATIC and the reference stays -70.
        int rssiDiff = currentRssi - this.lastRssi;

        if (rssiDiff > MOVEMENT_THRESHOLD) {
            this.movement = Movement.TOWARDS;
            this.lastRssi = currentRssi;
        } else if (rssiDiff < -MOVEMENT_THRESHOLD) {
            this.movement = Movement.AWAY;
            this.lastRssi = currentRssi;
        } else {
            // The reference is not moved here, so slow drift builds up until it crosses the
            // threshold.
            this.movement = Movement.STATIC;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ScanDevice)) return false;
        // Compares only addresses, which keeps equals consistent with hashCode.
        return super.address().equals(((Device) other).address());
    }

    @Override
    public int hashCode() {
        return address().hashCode();
    }

    public void markSignalReceived() {
        this.hasReceivedSignal = true;
    }

    public DeviceAddress getReaderInfo() {
        return readerInfo;
    }

    public SignalTracker getSignalFilter() {
        return signalFilter;
    }

    public boolean hasSignal() {
        return hasReceivedSignal;
    }

    public void updateRssi(int rssi, long timestamp, RssiSensitivity sensitivity) {
        // Non-negative readings are ignored, leaving both the filter and movement unchanged.
        if (rssi < 0) {
            signalFilter.update(rssi, timestamp, sensitivity);
            updateMovement(signalFilter.currentRssi());
        }
    }

    public Movement getMovement() {
        return movement;
    }

    public void initialize(PooledBuffer pooledBuffer, DeviceAddress deviceAddress, RssiSensitivity sensitivity) {
        int rssi = pooledBuffer.getRssi();
        long timestamp = pooledBuffer.getTimestamp();

        this.readerInfo = deviceAddress;
        // The name comes from the reader info; the buffer's address and data are not read here.
        setName(deviceAddress.getName());
        updateRssi(rssi, timestamp, sensitivity);
    }
}
