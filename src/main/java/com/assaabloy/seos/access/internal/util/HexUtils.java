/*
 * Forwards both hex conversions to the shared helper, so output matches Oid's hex text.
 */
package com.assaabloy.seos.access.internal.util;

/** Hex text to bytes and back. */
public final class HexUtils {
    private HexUtils() {
    }

    public static String toHex(byte[] bytes) {
        return com.assaabloy.mobilekeys.common.tools.HexUtils.toHex(bytes);
    }

    public static byte[] toBytes(String hex) {
        return com.assaabloy.mobilekeys.common.tools.HexUtils.toBytes(hex);
    }
}
