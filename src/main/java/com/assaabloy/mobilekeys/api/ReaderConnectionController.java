/*
 * Declares the controls an app uses for reader openings. It starts and stops scanning, optionally
 * as a foreground service, lists and counts the readers found, and opens a reader with a chosen
 * opening type or a network reader by URI. It also switches card emulation over NFC, and network
 * openings via NFC, on and off.
 */
package com.assaabloy.mobilekeys.api;

import android.app.Notification;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;

import java.util.List;

/** Scanning for readers and opening them over BLE, NFC (HCE) or the network. */
public interface ReaderConnectionController {
    void startScanning();

    /**
     * The notification is the one the foreground scanning service shows while it runs.
     */
    void startForegroundScanning(Notification notification);

    void stopScanning();

    boolean isScanning();

    ScanConfiguration getScanConfiguration();

    List<Reader> listReaders();

    int countReaders();

    void openReader(Reader reader, OpeningType openingType);

    void openNetworkReader(String uri);

    void enableNetworkOpeningsViaNfc();

    void disableNetworkOpeningsViaNfc();

    void enableHce();

    void disableHce();

    NfcParameters getNfcParameters();

    NetworkParameters getNetworkParameters();
}
