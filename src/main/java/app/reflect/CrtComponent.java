/*
 * Holds one BigInteger, which is null until set or after clear. setBytes reads unsigned big-endian
 * bytes, and getBytes writes the shortest unsigned form back.
 */
package app.reflect;

import java.math.BigInteger;

/** One number of a key, set and read as an unsigned big-endian byte string. */
public class CrtComponent {
    private BigInteger value;

    public void setBytes(byte[] buffer, short offset, short length) {
        byte[] bytes = new byte[length];
        ByteArrayOps.arrayCopy(buffer, offset, bytes, 0, length);
        // Signum 1 makes the bytes read as unsigned; e.g. FF gives 255, not -1.
        value = new BigInteger(1, bytes);
    }

    /** Writes the value at offset; returns its length. Fails with reason 2 when unset. */
    public short getBytes(byte[] buffer, short offset) {
        if (value == null) CryptoException.fail((short) 2);
        byte[] bytes = value.toByteArray();
        // toByteArray adds a zero byte when the top bit is set, and that byte is skipped; so 255
        // writes one byte FF, zero still writes one 00, and a value set from 00 01 comes back as
        // 01.
        int skip = bytes.length > 1 && bytes[0] == 0 ? 1 : 0;
        ByteArrayOps.arrayCopy(bytes, skip, buffer, offset, bytes.length - skip);
        return (short) (bytes.length - skip);
    }

    public boolean isSet() {
        return value != null;
    }

    public BigInteger getValue() {
        return value;
    }

    public void setValue(BigInteger value) {
        this.value = value;
    }

    public void clear() {
        value = null;
    }
}
