/*
 * Tests single bits of a byte.
 */
package com.assaabloy.seos.access.internal.util;

public final class BitOperation {
    private BitOperation() {
    }

    /** Whether bit n (0 = least significant) of value is set. */
    public static boolean isBitSet(byte value, int n) {
        // The byte is sign-extended before the shift, yet for n from 0 to 7 the mask still picks
        // the right bit: isBitSet((byte) 0x80, 7) is true.
        return ((value >> n) & 1) != 0;
    }
}
