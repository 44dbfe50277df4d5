/*
 * Static check of whether the phone's active network offers internet capability.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public final class NetworkTriggerHelper {
    private NetworkTriggerHelper() {
    }

    /** Whether the phone has a network connection that can reach the internet. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service there is no network.
        if (manager == null) {
            return false;
        }
        Network network = manager.getActiveNetwork();
        // A null active network or null capabilities both end as false; only the INTERNET
        // capability is checked, not whether the network was validated.
        NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
