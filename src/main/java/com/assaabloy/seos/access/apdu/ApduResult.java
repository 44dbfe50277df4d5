/*
 * Immutable copy of a response whose last two bytes are the status word and whose earlier bytes
 * are the data; every accessor returns a fresh copy or a value derived from it.
 */
package com.assaabloy.seos.access.apdu;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.Arrays;

/** An APDU response: data followed by the status word. */
public class ApduResult {
    private final byte[] bytes;

    public ApduResult(byte[] bytes) {
        if (bytes == null || bytes.length < 2) {
            throw new IllegalArgumentException("A response needs at least the two status bytes");
        }
        this.bytes = bytes.clone();
    }

    public StatusWord getStatusWord() {
        return StatusWord.fromBytes(bytes[bytes.length - 2], bytes[bytes.length - 1]);
    }

    public StatusWord status() {
        return getStatusWord();
    }

    public byte[] getData() {
        // A two-byte response yields empty data, so hasData is false.
        return Arrays.copyOf(bytes, bytes.length - 2);
    }

    public boolean hasData() {
        return getData().length > 0;
    }

    public byte[] data() {
        return getData();
    }

    public byte[] toBytes() {
        return bytes.clone();
    }

    public String toHexString() {
        return HexUtils.toHex(bytes);
    }

    public boolean isValidStatus() {
        return getStatusWord().equals(StatusWord.NO_ERROR);
    }

    public boolean isMoreDataStatus() {
        // Compares the first status byte only, so any second byte counts.
        return bytes[bytes.length - 2] == StatusWord.BYTES_REMAINING.sw1();
    }
}
