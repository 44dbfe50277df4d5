/*
 * Interface over the mobile keys engine: initialize takes the API and scan configurations, and
 * startScanning takes the id of the one key to scan with. startScanning can throw
 * MobileKeysException; stopScanning cannot.
 */
package com.allatro.mobilesdk.digitalkey.assaabloy.internal;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

/** The mobile keys engine as the lock path uses it: start, key vault, scanning with one key. */
public interface MobileKeysApiWrapper {
    boolean isInitialized();

    MobileKeys getMobileKeys();

    void initialize(ApiConfiguration apiConfiguration, ScanConfiguration scanConfiguration);

    void startScanning(String keyId) throws MobileKeysException;

    void stopScanning();
}
