/*
 * APDU, POLL and UNINSTALL hold ordinals 0, 1 and 2, so reordering changes them.
 */
package com.assaabloy.mobilekeys.endpointApi.dto;

/** Commands of an endpoint update; the processor dispatches on the ordinal. */
public enum SeosCommandType {
    APDU,
    POLL,
    UNINSTALL
}
