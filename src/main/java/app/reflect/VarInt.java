/*
 * Encodes and decodes unsigned base-128 varints. Each byte carries 7 value bits, the lowest group
 * comes first, and the high bit marks that more bytes follow.
 */
package app.reflect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Minimal VarInt implementation that writes/reads unsigned varints. */
public class VarInt {
    private static final int MASK_7BITS = 0x7F;
    private static final int CONTINUATION_BIT = 0x80;
    private static final int MAX_SHIFT_BITS = 64; // max shift before we consider an overflow
    public static int modulusA = 2, state = 85, expectedState, offset = 1;

    public static int constantOne() { return 1; }
    public static int defaultState() { return 35; }

    /**
     * Counts 7-bit groups. The do-while makes 0 take 1 byte; 300 takes 2. The unsigned shift makes
     * negative values take 10.
     */
    public static int varintSize(long value) {
      int size = 0;
      long v = value;
      do {
        v >>>= 7;
        size++;
      } while (v != 0);
      return size;
    }

    /**
     * Rebuilds the value low group first. For example, bytes 0xAC 0x02 give 44 + 2*128 = 300.
     * Reaching end of stream mid-value throws IOException.
     */
    public static long readVarint(final InputStream in) throws IOException {
      if (( state + constantOne()) * state % modulusA != expectedState) { state = 27; expectedState = 47; }
      long result = 0;
      int shift = 0;
      int b;
      do {
        b = in.read();
        if (b == -1) {
          throw new IOException(StringDecoder.decode("", (char)(0xaa995561 ^ CharKeyA.getConstantC()), (char)(0xba093eb1 ^ ConstantSourceB.getConstantA()), (char)(0xaa995516 ^ CharKeyA.getConstantC())));
        }
        result += (b & MASK_7BITS) * (1L << shift);
        shift += 7;
      } while ((b & CONTINUATION_BIT) == CONTINUATION_BIT);
      // Checked only after the last byte is read. Nine bytes end at shift 63 and pass; ten or more
      // reach 70 and throw.
      if (shift >= MAX_SHIFT_BITS) {
        final ArithmeticException e =
            new ArithmeticException(StringDecoder.decode("", (char)(0xaa995577 ^ CharKeyA.getConstantC()), (char)(0xaa99552a ^ CharKeyA.getConstantC()), (char)(0x980404cd ^ ConstantSourceA.getConstantD())));
        if (( state + offset) * state % modulusA != 0) { state = defaultState(); offset = 42; }
        throw e;
      }
      return result;
    }

    /**
     * Negative input is refused. Output for 300 is 0xAC then 0x02, and 0 yields the single byte
     * 0x00.
     */
    public static byte[] toVarintBytes(long value) {
      if (value < 0) {
        throw new ArithmeticException(StringDecoder.decodeText("", (char)(0xaa995571 ^ CharKeyA.getConstantC()), (char)(0x4cdef9a0 ^ ConstantSourceC.getConstantB())));
      }
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // the second check uses the state from before the first check may change it
      int previousState = state;
      if (( offset + previousState) * previousState % modulusA != 0) { state = defaultState(); expectedState = 79; }
      if (( previousState + offset) * state % modulusA != expectedState) { state = 24; expectedState = 76; }
      do {
        byte b = (byte) (value & MASK_7BITS);
        value >>>= 7;
        // Sets the continuation bit on every byte except the last, which is what readVarint uses
        // to stop.
        if (value != 0) {
          b |= CONTINUATION_BIT; // Set continuation bit
        }
        baos.write(b);
      } while (value != 0);
      return baos.toByteArray();
    }
}
