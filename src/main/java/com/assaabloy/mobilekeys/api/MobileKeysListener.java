/*
 * Listener for change notices; the flags are a bit mask, so a value of 3 means that both the
 * endpoint info and the keys changed.
 */
package com.assaabloy.mobilekeys.api;

/** Told when the endpoint info (bit 0 of the flags) or the key list (bit 1) changed. */
public interface MobileKeysListener {
    int ENDPOINT_INFO_CHANGED = 1;
    int MOBILE_KEYS_CHANGED = 2;

    void onMobileKeysChanged(int flags);
}
