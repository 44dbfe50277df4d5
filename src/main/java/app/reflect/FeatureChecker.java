/*
 * Asks the package manager for two system features and answers true when either is present, so a
 * phone with NFC host card emulation but no BLE still passes.
 */
package app.reflect;

import android.content.Context;
import android.content.pm.PackageManager;

/** Whether the device has a feature mobile keys open readers with: Bluetooth LE or NFC host card emulation. */
public final class FeatureChecker {
    private FeatureChecker() {
    }

    public static boolean check(Context context) {
        PackageManager manager = context.getPackageManager();
        return manager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                || manager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
    }
}
