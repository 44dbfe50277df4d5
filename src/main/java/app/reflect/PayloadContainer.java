/*
 * Decodes values in sequence from one stream. readLong reads a varint through VarInt, readInt
 * narrows it, and readString reads a varint length and then that many UTF-8 bytes. Calls must
 * follow the order the values were written, since each read consumes bytes. IOExceptions surface
 * as UncheckedIOException.
 */
package app.reflect;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/** Reads what a {@link LengthPrefixedBuffer} wrote: varint numbers and length-prefixed strings. */
public class PayloadContainer {
    public static final String defaultName = "payload";

    private final InputStream in;

    public PayloadContainer(InputStream in) {
        this.in = in;
    }

    public PayloadContainer(byte[] data) {
        this(new ByteArrayInputStream(data));
    }

    public long readLong() {
        try {
            return VarInt.readVarint(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int readInt() {
        // The cast keeps the low 32 bits. A value above Integer.MAX_VALUE comes back wrapped,
        // possibly negative.
        return (int) readLong();
    }

    public String readString() {
        int length = readInt();
        // A negative length throws NegativeArraySizeException here, before any bytes are read.
        byte[] bytes = new byte[length];
        try {
            int read = 0;
            // read may return fewer bytes than asked, so this loops until the string is complete.
            // Example: a length of 3 delivered as 2 bytes and then 1 takes two passes. A result of
            // -1 before that means the stream ended early.
            while (read < length) {
                int n = in.read(bytes, read, length - read);
                if (n < 0) {
                    throw new IOException("truncated string");
                }
                read += n;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
