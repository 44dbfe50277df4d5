/*
 * Reads and writes unsigned numbers, nibbles and text at offsets in byte arrays, plus copy, fill
 * and bit helpers. Each multi-byte method runs one loop that picks the byte index from the endian
 * flag: 0 walks the bytes in reverse, any other value walks them forward. Offsets are not checked,
 * so a read or write past the end throws ArrayIndexOutOfBoundsException.
 */
package com.brivono.fs.trframework;

import com.google.protobuf.ByteString;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Byte array helpers. Multi-byte numbers take an endian flag: 0 = little endian, 1 = big endian.
 * Write methods return the number of bytes they wrote.
 */
final class ByteUtils2 {
    /**
     * One shared SecureRandom serves every randomFill call.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private ByteUtils2() { }

    static int readUInt8(byte[] data, int offset) {
        return data[offset] & 0xFF;
    }

    static int readUInt16(int endian, byte[] data, int offset) {
        return (int) readUnsigned(endian, data, offset, 2);
    }

    /**
     * Returned as long, so 0xFFFFFFFF reads as 4294967295 rather than -1.
     */
    static long readUInt32(int endian, byte[] data, int offset) {
        return readUnsigned(endian, data, offset, 4);
    }

    /**
     * Example, endian 0 on {34 12}: i=0 reads index 1 (0x12), i=1 reads index 0 (0x34), giving
     * 0x1234. Any endian value other than 0 reads in array order.
     */
    private static long readUnsigned(int endian, byte[] data, int offset, int count) {
        long v = 0;
        for (int i = 0; i < count; i++) {
            int b = data[offset + (endian == 0 ? count - 1 - i : i)] & 0xFF;
            v = (v << 8) | b;
        }
        return v;
    }

    static int writeUInt8(byte[] data, int offset, int value) {
        data[offset] = (byte) value;
        return 1;
    }

    static int writeUInt16(int endian, byte[] data, int offset, int value) {
        return writeUnsigned(endian, data, offset, value, 2);
    }

    static int writeUInt32(int endian, byte[] data, int offset, long value) {
        return writeUnsigned(endian, data, offset, value, 4);
    }

    /**
     * Example, endian 1, value 0x1234, count 2: i=0 puts the low byte 34 at offset+1, i=1 puts 12
     * at offset. Bits above count bytes are dropped.
     */
    private static int writeUnsigned(int endian, byte[] data, int offset, long value, int count) {
        for (int i = 0; i < count; i++) {
            data[offset + (endian == 0 ? i : count - 1 - i)] = (byte) (value >> (8 * i));
        }
        return count;
    }

    /** Text of length bytes, ending at the first zero byte. */
    static String readString(byte[] data, int offset, int length) {
        // Example: bytes 41 42 00 43 with length 4 give "AB"; with no zero byte all length bytes
        // are decoded.
        int end = offset;
        while (end < offset + length && data[end] != 0) end++;
        return new String(data, offset, end - offset, StandardCharsets.UTF_8);
    }

    static byte readHighNibble(byte[] data, int offset) {
        // The & 0x0F removes sign-extension bits: 0xA5 shifts to a negative int, and masking
        // leaves 0x0A.
        return (byte) ((data[offset] >> 4) & 0x0F);
    }

    static byte readLowNibble(byte[] data, int offset) {
        return (byte) (data[offset] & 0x0F);
    }

    /**
     * Inputs are masked, so combineNibbles(0x0A, 0x05) gives 0xA5 as the int 165.
     */
    static int combineNibbles(byte high, byte low) {
        return ((high & 0x0F) << 4) | (low & 0x0F);
    }

    static int copyBytes(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length) {
        System.arraycopy(src, srcOffset, dst, dstOffset, length);
        return length;
    }

    /**
     * Null in gives null out instead of throwing.
     */
    static byte[] copy(byte[] data) {
        return data != null ? data.clone() : null;
    }

    static byte[] subArray(byte[] data, int offset, int length) {
        // Arrays.copyOfRange pads with zeros when offset + length runs past the end.
        return Arrays.copyOfRange(data, offset, offset + length);
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        copyBytes(a, 0, result, 0, a.length);
        copyBytes(b, 0, result, a.length, b.length);
        return result;
    }

    static void fill(byte[] data, int offset, int length, byte value) {
        Arrays.fill(data, offset, offset + length, value);
    }

    /**
     * Random bytes go to a temporary array first, then only the given range of data is
     * overwritten.
     */
    static void randomFill(byte[] data, int offset, int length) {
        byte[] r = new byte[length];
        RANDOM.nextBytes(r);
        copyBytes(r, 0, data, offset, length);
    }

    static boolean isBitSet(int value, int mask) {
        return (value & mask) != 0;
    }

    /**
     * Example: withBit(0b0101, 0b0100, false) gives 0b0001; with true it gives 0b0101.
     */
    static int withBit(int value, int mask, boolean set) {
        return set ? value | mask : value & ~mask;
    }

    /** Big-endian unsigned value of the bytes. */
    static long toLong(ByteString bytes) {
        long v = 0;
        // Null or empty gives 0; beyond eight bytes the earliest ones shift out, leaving only the
        // last eight.
        for (int i = 0; bytes != null && i < bytes.size(); i++) v = (v << 8) | (bytes.byteAt(i) & 0xFF);
        return v;
    }
}
