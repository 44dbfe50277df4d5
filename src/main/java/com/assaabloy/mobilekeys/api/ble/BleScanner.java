/*
 * Declares the start and stop pair of a BLE scanner.
 */
package com.assaabloy.mobilekeys.api.ble;

public interface BleScanner {
    void startScanning();

    void stopScanning();
}
