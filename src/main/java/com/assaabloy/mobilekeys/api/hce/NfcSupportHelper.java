/*
 * Static checks of the device's NFC hardware feature and of whether NFC card emulation is usable
 * right now.
 */
package com.assaabloy.mobilekeys.api.hce;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

public final class NfcSupportHelper {
    private NfcSupportHelper() {
    }

    public static boolean supportsNfc(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    }

    /** NFC is on and the phone can emulate cards (HCE). */
    public static boolean isNfcHceEnabled(Context context) {
        // getDefaultAdapter returns null on phones without NFC, so the null check must come before
        // isEnabled; NFC that is switched off also gives false.
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        return adapter != null && adapter.isEnabled()
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
    }
}
