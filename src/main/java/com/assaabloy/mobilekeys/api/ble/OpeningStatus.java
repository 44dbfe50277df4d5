/*
 * Lists the outcomes an opening can end with, from success to unknown.
 */
package com.assaabloy.mobilekeys.api.ble;

/** How an opening ended. */
public enum OpeningStatus {
    SUCCESS,
    REJECTED,
    BUSY,
    TIMED_OUT,
    BLUETOOTH_COMMUNICATION_FAILED,
    OUT_OF_RANGE,
    UNKNOWN
}
