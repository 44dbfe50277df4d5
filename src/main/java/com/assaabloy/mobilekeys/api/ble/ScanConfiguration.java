/*
 * Collects what a scan needs and hands it to the scanner: the root opening trigger filled from the
 * builder's triggers, fixed connection and scanning parameters, and the lock service codes that
 * lockServiceCodeUuids turns into service and characteristic UUID pairs. Instances come only from
 * Builder, which validates and copies its inputs. Scan mode and lock service codes can be replaced
 * later through setters, and both fields are volatile so a scanner thread reads the latest value.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import app.reflect.ModeNotifier;
import com.assaabloy.mobilekeys.api.ble.filter.AmnesiacArmaSignalFilter;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** How the SDK scans for readers: the lock service codes, the opening triggers and the scan settings. */
public class ScanConfiguration extends ModeNotifier {
    /** Base of the GATT service UUID of a lock service code; the code goes in bits 96-111. */
    private static final long SERVICE_UUID_LSB = 0x800000805F9B34FBL;
    /**
     * Upper 64 bits shared by every lock UUID; a code is OR-ed into bits 32-47 of this half.
     */
    private static final long SERVICE_UUID_MSB = 0x0000000000001000L;
    /**
     * Added to a code to derive its characteristic UUID, so the characteristic differs from the
     * service only in the bit just above the 16-bit code.
     */
    private static final int CHARACTERISTIC_OFFSET = 0x10000;

    /** Settings of reader connections. */
    public static final class ReaderConnectionParams {
        public int connectionTimeoutMillis() {
            return 2000;
        }

        public boolean shouldNegotiateMtu() {
            return true;
        }

        public boolean autoConnect() {
            return false;
        }
    }

    /** Settings of reader scanning. */
    public static final class ReaderScanningParams {
        /**
         * There is one creator per configuration. It ignores the reader address and gives each
         * reader its own new filter with weight 0.6 and 2000 ms memory, so readers never share
         * smoothing state.
         */
        private final SignalFilterCreator signalFilterCreator =
                address -> new AmnesiacArmaSignalFilter(0.6, 2000L);

        public SignalFilterCreator getSignalFilterCreator() {
            return signalFilterCreator;
        }

        /** A reader not seen for this long is dropped. */
        public long scanTimeout() {
            return 5000L;
        }

        public long scanCleanupInterval() {
            return 1000L;
        }

        /** The manufacturer id whose advertisement data describe a reader. */
        public int defaultAdvertisementVendorData() {
            return 0x02E5;
        }
    }

    private final RootOpeningTrigger rootOpeningTrigger = new RootOpeningTrigger();
    private final ReaderConnectionParams readerConnectionParams = new ReaderConnectionParams();
    private final ReaderScanningParams readerScanningParams = new ReaderScanningParams();
    private final boolean allowBackgroundScanning;
    /**
     * Replaced as a whole by setLockServiceCodes and never changed in place here; volatile so that
     * other threads see the new array.
     */
    private volatile int[] lockServiceCodes;
    private volatile ScanMode scanMode = ScanMode.OPTIMIZE_POWER_CONSUMPTION;
    /**
     * No method here changes this, so it stays NORMAL for the life of the configuration.
     */
    private volatile RssiSensitivity rssiSensitivity = RssiSensitivity.NORMAL;
    private final BluetoothMode bluetoothMode;

    private ScanConfiguration(Builder builder) {
        // Triggers are added in the builder's array order, so the mediator holds them in the order
        // the caller passed them.
        for (OpeningTrigger trigger : builder.openingTriggers) {
            rootOpeningTrigger.add(trigger);
        }
        this.lockServiceCodes = builder.lockServiceCodes;
        this.allowBackgroundScanning = builder.allowBackgroundScanning;
        this.bluetoothMode = builder.bluetoothMode;
    }

    /**
     * Rejects any code that does not fit the 16 bits it occupies in a UUID, then returns a copy so
     * later edits to the caller's array cannot reach the configuration. Example: 0x10000 or -1
     * throws, while an empty array passes and yields no UUID pairs.
     */
    private static int[] checkedCodes(int[] codes) {
        for (int code : codes) {
            if (code < 0 || code > 0xFFFF) {
                throw new IllegalArgumentException("A lock service code is 0-65535: " + code);
            }
        }
        return codes.clone();
    }

    public RootOpeningTrigger getRootOpeningTrigger() {
        return rootOpeningTrigger;
    }

    public ReaderConnectionParams getReaderConnectionParams() {
        return readerConnectionParams;
    }

    public ReaderScanningParams getReaderScanningParams() {
        return readerScanningParams;
    }

    public ScanMode getScanMode() {
        return scanMode;
    }

    public void setScanMode(ScanMode scanMode) {
        if (scanMode == null) {
            throw new IllegalArgumentException("scanMode must not be null");
        }
        this.scanMode = scanMode;
    }

    public int[] getLockServiceCodes() {
        // Returns a copy, so callers cannot change the codes without going through the setter's
        // range check.
        return lockServiceCodes.clone();
    }

    public void setLockServiceCodes(int[] lockServiceCodes) {
        this.lockServiceCodes = checkedCodes(lockServiceCodes);
    }

    /** The GATT service and characteristic of each lock service code. */
    /** A scan filter to build on; none here, so the scanner starts from an empty one. */
    public ScanFilter.Builder scanFilterBuilder() {
        return null;
    }

    /** Scan settings to use as they are; none here, so the scanner builds them from the scan mode. */
    public ScanSettings scanSettings() {
        return null;
    }

    public Map<Integer, UuidPair> lockServiceCodeUuids() {
        Map<Integer, UuidPair> uuids = new LinkedHashMap<>();
        for (int code : lockServiceCodes) {
            // Example: code 0x1234 gives the upper half 0x0000123400001000 for the service and
            // 0x0001123400001000 for the characteristic, both with the same lower half. The
            // LinkedHashMap keeps the codes in order, and a repeated code leaves a single entry.
            uuids.put(code, new UuidPair(new UUID(SERVICE_UUID_MSB | ((long) code << 32), SERVICE_UUID_LSB),
                    new UUID(SERVICE_UUID_MSB | ((long) (code + CHARACTERISTIC_OFFSET) << 32), SERVICE_UUID_LSB)));
        }
        return uuids;
    }

    public BluetoothMode bluetoothMode() {
        return bluetoothMode;
    }

    public boolean allowBackgroundScanning() {
        return allowBackgroundScanning;
    }

    public RssiSensitivity rssiSensitivity() {
        return rssiSensitivity;
    }

    public boolean connectingToReaderStopsScanning() {
        return false;
    }

    /** Forgets the mode listener. */
    public void Љ0409ЉЉ0409Љ0409() {
        clearListener();
    }

    /** Sets the listener told of mode changes. */
    public void ЉЉЉЉ0409Љ0409(ModeListener listener) {
        setListener(listener);
    }

    public static final class Builder {
        private final OpeningTrigger[] openingTriggers;
        private final int[] lockServiceCodes;
        private boolean allowBackgroundScanning;
        private BluetoothMode bluetoothMode = BluetoothMode.CENTRAL;

        public Builder(OpeningTrigger[] openingTriggers, Integer... lockServiceCodes) {
            // Both arrays must be non-null with no null element. Integer codes are unboxed one by
            // one, so a null fails with this message instead of a NullPointerException during
            // unboxing.
            if (openingTriggers == null || lockServiceCodes == null) {
                throw new IllegalArgumentException("Opening triggers and lock service codes must not be null");
            }
            for (OpeningTrigger trigger : openingTriggers) {
                if (trigger == null) {
                    throw new IllegalArgumentException("An opening trigger must not be null");
                }
            }
            int[] codes = new int[lockServiceCodes.length];
            for (int i = 0; i < codes.length; i++) {
                if (lockServiceCodes[i] == null) {
                    throw new IllegalArgumentException("A lock service code must not be null");
                }
                codes[i] = lockServiceCodes[i];
            }
            // Cloned so the caller's later edits to the array cannot change what build passes on;
            // the trigger objects themselves are shared.
            this.openingTriggers = openingTriggers.clone();
            this.lockServiceCodes = checkedCodes(codes);
        }

        /**
         * Background scanning stays off unless this is called with true; each build makes a new
         * configuration from the builder's current values.
         */
        public Builder setAllowBackgroundScanning(boolean allowBackgroundScanning) {
            this.allowBackgroundScanning = allowBackgroundScanning;
            return this;
        }

        /** The BLE roles the phone takes: scanning for readers (central, the default), advertising to them, or both. */
        public Builder setBluetoothMode(BluetoothMode bluetoothMode) {
            this.bluetoothMode = bluetoothMode;
            return this;
        }

        public ScanConfiguration build() {
            return new ScanConfiguration(this);
        }
    }
}
