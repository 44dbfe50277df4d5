/*
 * Static helpers in the style of smart-card runtime calls. Copies, fills and short writes return
 * the offset just past what they wrote, so writes can be chained. Results are narrowed to short,
 * so an end position above 32767 wraps negative. copyBytes and copyInto simply call arrayCopy, and
 * compare calls arrayCompare.
 */
package app.reflect;

/** Byte array helpers of the card runtime: copies, compares, fills and big-endian shorts. */
public final class ByteArrayOps {
    private ByteArrayOps() {
    }

    /** Copies and returns the offset after the copied bytes in the destination. */
    public static short arrayCopy(byte[] src, int srcOff, byte[] dest, int destOff, int length) {
        // System.arraycopy copies overlapping ranges of one array correctly and throws on
        // out-of-range offsets.
        System.arraycopy(src, srcOff, dest, destOff, length);
        return (short) (destOff + length);
    }

    public static short copyBytes(byte[] src, int srcOff, byte[] dest, int destOff, int length) {
        return arrayCopy(src, srcOff, dest, destOff, length);
    }

    public static short copyInto(byte[] src, int srcOff, byte[] dest, int destOff, int length) {
        return arrayCopy(src, srcOff, dest, destOff, length);
    }

    /** 0 when equal, else -1 or 1 as the first differing (unsigned) byte of src is smaller or larger. */
    public static short arrayCompare(byte[] src, int srcOff, byte[] dest, int destOff, int length) {
        // Bytes are compared unsigned, so 0x80 (128) sorts after 0x7F (127), although as a signed
        // Java byte it is -128.
        for (int i = 0; i < length; i++) {
            int a = src[srcOff + i] & 0xFF;
            int b = dest[destOff + i] & 0xFF;
            if (a != b) {
                return (short) (a < b ? -1 : 1);
            }
        }
        return 0;
    }

    public static short compare(byte[] src, int srcOff, byte[] dest, int destOff, int length) {
        return arrayCompare(src, srcOff, dest, destOff, length);
    }

    public static short fillBytes(byte[] buffer, int offset, int length, byte value) {
        // Arrays.fill takes an end index rather than a length, hence offset + length.
        java.util.Arrays.fill(buffer, offset, offset + length, value);
        return (short) (offset + length);
    }

    public static short readShort(byte[] buffer, int offset) {
        // Bytes 0x12 0x34 give 0x1234, and 0xFF 0xFE gives -2 as a signed short.
        return (short) (((buffer[offset] & 0xFF) << 8) | (buffer[offset + 1] & 0xFF));
    }

    /** Writes big-endian and returns the offset after the two bytes. */
    public static short writeShort(byte[] buffer, int offset, short value) {
        // Shifting right by 8 gives the high byte. The cast to byte keeps only the low eight bits.
        buffer[offset] = (byte) (value >> 8);
        buffer[offset + 1] = (byte) value;
        return (short) (offset + 2);
    }
}
