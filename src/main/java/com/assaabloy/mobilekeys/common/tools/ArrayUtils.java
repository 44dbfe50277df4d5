/*
 * Null-preserving copies of byte arrays, one level or two.
 */
package com.assaabloy.mobilekeys.common.tools;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static byte[] copy(byte[] array) {
        return array == null ? null : array.clone();
    }

    public static byte[][] copy(byte[][] arrays) {
        if (arrays == null) {
            return null;
        }
        byte[][] out = new byte[arrays.length][];
        for (int i = 0; i < arrays.length; i++) {
            // Each row is cloned too, so the result shares no array with the input; null rows stay
            // null.
            out[i] = copy(arrays[i]);
        }
        return out;
    }
}
