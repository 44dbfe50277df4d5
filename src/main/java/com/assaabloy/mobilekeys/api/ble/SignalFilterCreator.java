/*
 * Factory called once per reader address; the default creator ignores the address.
 */
package com.assaabloy.mobilekeys.api.ble;

import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter;

/** Makes the RSSI filter of each reader found. */
public interface SignalFilterCreator {
    SignalFilter createFilter(String readerAddress);
}
