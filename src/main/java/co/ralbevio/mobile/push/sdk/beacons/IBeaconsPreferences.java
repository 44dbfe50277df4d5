/*
 * Persists the bluetooth-scanner switch under a single key through the inherited Preferences
 * accessors; an unset value reads as false.
 */
package co.ralbevio.mobile.push.sdk.beacons;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.Preferences;

public class IBeaconsPreferences extends Preferences {
    private static final String BLUETOOTH_SCANNER_ENABLED = "bluetoothScannerEnabled";

    public static boolean isBluetoothScannerEnabled(Context context) {
        return getBoolean(context, BLUETOOTH_SCANNER_ENABLED, false);
    }

    public static void setBluetoothScannerEnabled(Context context, boolean enabled) {
        setBoolean(context, BLUETOOTH_SCANNER_ENABLED, enabled);
    }
}
