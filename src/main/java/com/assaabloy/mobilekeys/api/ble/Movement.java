/*
 * Names the three states a reader's signal trend can be in.
 */
package com.assaabloy.mobilekeys.api.ble;

/** Which way a reader's signal moves. */
public enum Movement {
    STATIC,
    TOWARDS,
    AWAY
}
