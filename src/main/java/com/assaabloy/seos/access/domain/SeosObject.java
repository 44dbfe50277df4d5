/*
 * Exposes a tag and a byte value, the pair that TLV readers and Oid share.
 */
package com.assaabloy.seos.access.domain;

/** An object of the applet's TLV encoding: its tag and value. */
public interface SeosObject {
    SeosTag seosTag();

    byte[] seosData();
}
