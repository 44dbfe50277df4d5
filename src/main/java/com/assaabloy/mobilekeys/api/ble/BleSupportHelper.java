/*
 * Static checks an app makes before using BLE: whether the hardware supports it, whether the
 * adapter is on, and whether the runtime Bluetooth permissions are granted.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public final class BleSupportHelper {
    private BleSupportHelper() {
    }

    public static boolean supportsBle(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isBleEnabled(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing Bluetooth service or adapter counts as disabled rather than causing a failure.
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Whether the app holds the permissions the BLE roles of this mode need. */
    public static boolean hasBlePermission(Context context, BluetoothMode mode) {
        List<String> needed = new ArrayList<>();
        // From Android 12 (API 31), Bluetooth permissions are split by role, so the needed set
        // depends on the mode. Earlier versions need BLUETOOTH plus fine location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // For example, PERIPHERAL needs CONNECT and ADVERTISE, and DUAL needs all three.
            if (mode.central) {
                needed.add(Manifest.permission.BLUETOOTH_SCAN);
            }
            needed.add(Manifest.permission.BLUETOOTH_CONNECT);
            if (mode.peripheral) {
                needed.add(Manifest.permission.BLUETOOTH_ADVERTISE);
            }
        } else {
            needed.add(Manifest.permission.BLUETOOTH);
            needed.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // A single missing permission makes the answer false.
        for (String permission : needed) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
