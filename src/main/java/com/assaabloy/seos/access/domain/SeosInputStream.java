/*
 * Parses a byte array as consecutive one-byte tag, one-byte length TLV objects, returning an Oid
 * for tag 06 and an anonymous object for any other tag. Each call consumes one object; callers
 * keep calling until an IOException marks the end.
 */
package com.assaabloy.seos.access.domain;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads the applet's TLV objects one after another (a one-byte tag, a one-byte length, the value);
 * tag 06 gives an {@link Oid}.
 */
public class SeosInputStream {
    private final ByteArrayInputStream in;

    public SeosInputStream(byte[] data) {
        in = new ByteArrayInputStream(data);
    }

    /** The next object; IOException at the end or on a truncated object. */
    public SeosObject readObject() throws IOException {
        // read() returns -1 past the end, so both values are checked before use.
        int tag = in.read();
        int length = in.read();
        if (tag < 0 || length < 0) {
            throw new IOException("no more objects");
        }
        // A length byte of zero gives an empty value, which is valid.
        byte[] value = new byte[length];
        // Example: 06 02 2A 03 yields Oid {2A, 03}; 04 03 AA with one byte left throws "truncated
        // object".
        if (in.read(value, 0, length) != length) {
            throw new IOException("truncated object");
        }
        if (tag == 0x06) {
            return new Oid(value);
        }
        SeosTag seosTag = new SeosTag(tag);
        return new SeosObject() {
            @Override
            public SeosTag seosTag() {
                return seosTag;
            }

            @Override
            public byte[] seosData() {
                // The captured array is returned as a copy, so callers cannot alter the parsed
                // value.
                return value.clone();
            }
        };
    }
}
