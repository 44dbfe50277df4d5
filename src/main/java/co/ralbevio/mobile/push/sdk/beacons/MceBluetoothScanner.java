/*
 * Has no scanner: every call logs and reports beacons as unavailable to the shared tracker with
 * reason noScanner, however often it runs.
 */
package co.ralbevio.mobile.push.sdk.beacons;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.util.Logger;

/**
 * iBeacon scanning is not part of this project (no BLE beacon engine); starting the scanner only
 * records that bluetooth is unavailable for beacons.
 */
public class MceBluetoothScanner {
    public static void startBluetoothScanner(Context context) {
        Logger.d("MceBluetoothScanner", "No iBeacon scanner in this build", "Bcn");
        BeaconsAvailabilityTracker.INSTANCE.updateAvailability(context, false, "noScanner");
    }
}
