/*
 * Fields TlvParser fills from a six-byte type 0x01 record; for any other length they stay zero.
 */
package com.brivono.fs.trframework;

/** Lock status: serial (source id), state flags and the battery level the advertisement reports. */
class TlvStatusRecord extends TlvRecord {
    long sourceId;
    int flags;
    int batteryLevel;
}
