package com.assaabloy.mobilekeys.api.ble.filter;

/** Smooths a reader's RSSI samples. */
public interface SignalFilter {
    /** Adds a sample and returns the smoothed RSSI. */
    double filter(int rssi, long timestampMillis);
}
