/*
 * Activity with no UI that, on creation, takes the data URI of its launching intent and passes it
 * as text to the reader connection controller when the static flag allows, then finishes at once.
 */
package com.assaabloy.mobilekeys.api.network;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.assaabloy.mobilekeys.api.MobileKeysApi;

/** Opens the network reader whose URI an NFC tag carries, while network openings via NFC are enabled. */
public class NfcTagNetworkReaderActivity extends Activity {
    /**
     * Static and volatile, so setEnabled may run on any thread and the value holds for every later
     * instance.
     */
    private static volatile boolean enabled;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent() != null ? getIntent().getData() : null;
        if (enabled && uri != null && MobileKeysApi.getInstance().getReaderConnectionController() != null) {
            MobileKeysApi.getInstance().getReaderConnectionController().openNetworkReader(uri.toString());
        }
        // Reached on every path, so a disabled flag or missing URI still closes the activity.
        finish();
    }
}
