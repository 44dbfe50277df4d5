/*
 * Splits a short into two bytes, high first: 0x1234 gives 0x12, 0x34, and -2 gives 0xFF, 0xFE.
 */
package com.assaabloy.mobilekeys.common.tools;

public final class ByteUtils {
    private ByteUtils() {
    }

    /** Big-endian bytes of a short. */
    public static byte[] shortToByteArray(short value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }
}
