/*
 * Wraps a scanned device and answers opening questions from two sources: signal readings come from
 * the signal filter held by the base class, and everything about opening comes from the payload of
 * the reader info. When there is no reader info or no payload, every capability check returns
 * false and every string query returns null. Callers therefore get an answer even for a reader
 * that advertised nothing.
 */
package com.assaabloy.mobilekeys.api.ble;

import app.reflect.DeviceAddress;
import app.reflect.OpeningParams;
import app.reflect.ScanDevice;
import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter;

import java.util.Collection;

/** A reader (lock) found by scanning: its signal and what it advertises about opening it. */
public class Reader extends ScanDevice {
    public Reader(String address, String name, DeviceAddress readerInfo) {
        super(address, name, readerInfo);
    }

    public Reader(String address, String name, DeviceAddress readerInfo, SignalFilter signalFilter) {
        super(address, name, readerInfo, signalFilter);
    }

    /**
     * Re-read on every call rather than cached, so each query reflects whatever getReaderInfo
     * returns at that moment.
     */
    private OpeningParams params() {
        DeviceAddress info = getReaderInfo();
        return info == null ? null : info.payload();
    }

    public int rssi() {
        return getSignalFilter().currentRssi();
    }

    public int rawRssi() {
        return getSignalFilter().rawRssi();
    }

    public long lastScanTimeStamp() {
        return getSignalFilter().lastTimestamp();
    }

    public Collection<Long> scanHistory() {
        return getSignalFilter().history();
    }

    public boolean readerSupportsOpeningType(OpeningType openingType) {
        OpeningParams params = params();
        return params != null && params.openingTypes().contains(openingType);
    }

    /** Supported, and the smoothed RSSI reaches the type's threshold. */
    public boolean isInRange(OpeningType openingType) {
        OpeningParams params = params();
        // The support check runs first because it also returns false when params is null, which
        // keeps the threshold call from dereferencing null; Integer.MIN_VALUE is treated as no
        // reading. Example: with a threshold of -65, a smoothed RSSI of -60 gives true and -70
        // gives false.
        return readerSupportsOpeningType(openingType) && rssi() != Integer.MIN_VALUE
                && rssi() >= params.rssiThreshold(openingType);
    }

    public boolean isInProximityRange() {
        return isInRange(OpeningType.PROXIMITY);
    }

    public boolean isInMotionRange() {
        return isInRange(OpeningType.MOTION);
    }

    public boolean isInSeamlessRange() {
        return isInRange(OpeningType.SEAMLESS);
    }

    public boolean isNfcTapPreferred() {
        OpeningParams params = params();
        return params != null && params.isNfcTapPreferred();
    }

    public boolean isEnhancedTapSupported() {
        OpeningParams params = params();
        return params != null && params.isEnhancedTapSupported();
    }

    public boolean isNetworkSupported() {
        OpeningParams params = params();
        return params != null && params.isNetworkSupported();
    }

    public String networkAddress() {
        OpeningParams params = params();
        return params == null ? null : params.networkAddress();
    }

    public String readerState() {
        OpeningParams params = params();
        return params == null ? null : params.readerState();
    }
}
