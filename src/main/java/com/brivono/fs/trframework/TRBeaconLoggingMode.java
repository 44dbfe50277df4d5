/*
 * Turns logging of scanned advertisements to tr_beacon off or on.
 */
package com.brivono.fs.trframework;

/** Whether lock advertisements seen while scanning are logged to tr_beacon. */
enum TRBeaconLoggingMode {
    Off,
    On
}
