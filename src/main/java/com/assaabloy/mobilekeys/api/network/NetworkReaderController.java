/*
 * Opens network readers by URI, through one call returning nothing or one returning a boolean, and
 * exposes the timeouts.
 */
package com.assaabloy.mobilekeys.api.network;

import android.net.Uri;

/** Opens readers reachable over the network (IP readers). */
public interface NetworkReaderController {
    void openNetworkReader(Uri uri);

    boolean openNetworkReaderSynchronous(Uri uri);

    NetworkParameters networkConfiguration();
}
