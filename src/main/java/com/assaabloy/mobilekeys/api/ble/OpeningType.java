/*
 * Ways a reader can be opened; constant names are also server feature-map keys.
 */
package com.assaabloy.mobilekeys.api.ble;

/** How a reader is opened. */
public enum OpeningType {
    PROXIMITY,
    PROXIMITY_ENHANCED,
    MOTION,
    SEAMLESS,
    APPLICATION_SPECIFIC
}
