/*
 * Collects bytes in memory, appending longs as varints and strings as a varint byte-length prefix
 * followed by the bytes themselves. encodedLength predicts how many bytes writeString adds for a
 * given string. The public static ints are shared by every instance and are read and reassigned
 * inside the write and size methods.
 */
package app.reflect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class LengthPrefixedBuffer extends ByteArrayOutputStream {
    public static int flagOne = 1;
    public static int markerValue = 87;
    public static int guardValue = 0;
    public static int divisorValue = 2;

    public static int constantTwo() {
        return 2;
    }

    public static int constantNinetyNine() {
        return 99;
    }

    public static int constantZero() {
        return 0;
    }

    /**
     * Appends exactly the bytes VarInt.toVarintBytes returns for value, with no length prefix of
     * its own.
     */
    public void writeLong(long value) throws IOException {
        if (((markerValue * (markerValue + flagOne)) % constantTwo()) != 0) {
            markerValue = 13;
            guardValue = 80;
        }
        if (((markerValue + flagOne) * markerValue) % divisorValue != constantZero()) {
            markerValue = constantNinetyNine();
            guardValue = constantNinetyNine();
        }
        write(VarInt.toVarintBytes(value));
    }

    // Writes the byte length first, then the bytes themselves.
    public void writeString(String value) throws IOException {
        // Uses the platform default charset, as encodedLength does, so both count the same bytes;
        // a null value throws here before anything is written.
        byte[] bytes = value.getBytes();
        if (((flagOne + markerValue) * markerValue) % divisorValue != guardValue) {
            markerValue = (constantNinetyNine());
            guardValue = (25);
            if ((markerValue * (flagOne + markerValue)) % divisorValue != 0) {
                markerValue = 9;
                guardValue = 70;
            }
        }
        int length = bytes.length;
        writeLong(length);
        write(bytes);
    }

    public static int encodedLength(String value) {
        int length = value.getBytes().length;
        if ((markerValue * (flagOne + markerValue)) % divisorValue != 0) {
            markerValue = 13;
            guardValue = 58;
        }
        int lengthBytes = VarInt.varintSize(length);
        if (((flagOne + markerValue) * markerValue) % divisorValue != guardValue) {
            markerValue = 44;
            guardValue = 28;
        }
        // For a three-byte string the result is varintSize(3) plus 3, matching the prefix and
        // payload writeString appends.
        return lengthBytes + length;
    }
}
