/*
 * Converts between bytes and upper-case hex text, formats ints as hex or binary text, and makes
 * random identifiers from UUIDs.
 */
package com.brivono.fs.trframework;

import java.util.Locale;
import java.util.UUID;

/** Hex text of bytes and numbers, and generated identifiers. */
final class HexUtils2 {
    private HexUtils2() { }

    /** Upper-case hex of the bytes; null gives null. */
    static String toHex(byte[] data) {
        if (data == null) return null;
        StringBuilder sb = new StringBuilder(data.length * 2);
        // Masking with 0xFF makes a negative byte print as two digits, so -1 gives FF rather than
        // a sign-extended value.
        for (byte b : data) sb.append(String.format(Locale.US, "%02X", b & 0xFF));
        return sb.toString();
    }

    /** Upper-case hex of value, zero-padded to width digits. */
    static String toHex(int value, int width) {
        // The width goes into the format pattern, so toHex(255, 4) gives 00FF; a negative value
        // prints as its 32-bit unsigned form.
        return String.format(Locale.US, "%0" + width + "X", value);
    }

    /** Bytes of hex text (either case); null, odd-length or non-hex text gives null. */
    static byte[] fromHex(String hex) {
        if (hex == null || hex.length() % 2 != 0) return null;
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Character.digit returns -1 for a non-hex character, which the next line turns into a
            // null result.
            int hi = Character.digit(hex.charAt(2 * i), 16), lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) return null;
            data[i] = (byte) ((hi << 4) | lo);
        }
        return data;
    }

    /** The bits of value as binary text. */
    static String formatBits(int value) {
        return Integer.toBinaryString(value);
    }

    /** A random 32-digit hex identifier. */
    static String generateId() {
        return newGuid().replace("-", "").toUpperCase(Locale.US);
    }

    static String newGuid() {
        return UUID.randomUUID().toString();
    }
}
