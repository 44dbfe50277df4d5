/*
 * Holds the value bytes of a type 0x03 record, whatever their length.
 */
package com.brivono.fs.trframework;

/** Opaque (encrypted event) data the advertisement carries. */
class TlvPayloadRecord extends TlvRecord {
    byte[] payload;
}
