/*
 * Callback given a reader, an opening type and a fallbackToBle flag.
 */
package com.assaabloy.mobilekeys.api.ble.internal;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

public interface DoOpenNetworkAction {
    void run(Reader reader, OpeningType openingType, boolean fallbackToBle);
}
