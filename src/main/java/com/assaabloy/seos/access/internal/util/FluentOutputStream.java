/*
 * Appends bytes to an in-memory buffer, each write returning this so calls chain, and produces the
 * result with toByteArray.
 */
package com.assaabloy.seos.access.internal.util;

import java.io.ByteArrayOutputStream;

/** A byte buffer written in a chain of calls. */
public class FluentOutputStream {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public FluentOutputStream write(byte value) {
        out.write(value);
        return this;
    }

    public FluentOutputStream write(byte[] data) {
        out.write(data, 0, data.length);
        return this;
    }

    /**
     * A BER-TLV length: the short form when it fits one byte and one is asked for, else 0x80 + n
     * followed by the length in n big-endian bytes.
     */
    public FluentOutputStream writeLength(int length, int n) {
        // Example: writeLength(0x45, 1) writes 45; writeLength(200, 1) writes 81 C8;
        // writeLength(0x0123, 2) writes 82 01 23.
        if (n <= 1 && length < 0x80) {
            return write((byte) length);
        }
        // The first byte holds the count of length bytes; ByteArrayOutputStream.write(int) keeps
        // only the low eight bits, so each shift writes one byte.
        out.write(0x80 | n);
        for (int i = n - 1; i >= 0; i--) {
            out.write(length >>> (8 * i));
        }
        return this;
    }

    /**
     * Returns a copy of everything written so far; later writes keep adding to the buffer.
     */
    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
