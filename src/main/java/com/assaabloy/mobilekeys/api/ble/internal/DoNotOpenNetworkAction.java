/*
 * Argument-free callback; what running it does is left to the implementer.
 */
package com.assaabloy.mobilekeys.api.ble.internal;

public interface DoNotOpenNetworkAction {
    void run();
}
