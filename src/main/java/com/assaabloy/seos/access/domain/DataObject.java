/*
 * Wraps raw object bytes, copied in on construction and copied out on every read.
 */
package com.assaabloy.seos.access.domain;

/** A data object read from the applet: its raw bytes. */
public final class DataObject {
    private final byte[] seosData;

    public DataObject(byte[] seosData) {
        this.seosData = seosData.clone();
    }

    public byte[] seosData() {
        return seosData.clone();
    }
}
