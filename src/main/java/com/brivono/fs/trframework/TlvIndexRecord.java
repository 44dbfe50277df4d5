/*
 * Carries the unsigned 16-bit value that TlvParser reads from a type 0x02 record.
 */
package com.brivono.fs.trframework;

/** The index (event counter) of the payload the advertisement carries. */
class TlvIndexRecord extends TlvRecord {
    int index;
}
