package app.reflect;

/**
 * Copy of a (5..16 bytes) block taken from an existing 'donor' byte array.
 *
 */
public class CheckSource {
    public byte[] data;

    public CheckSource(byte[] source, short offset, byte length) throws ApduStatusException, NullPointerException, ArrayIndexOutOfBoundsException, SecurityException {
        if (length < 5 || 16 < length) {
            ApduStatusException.throwIt((short) 0x0001);
        }
        data = new byte[length];
        ByteArrayOps.arrayCopy(source, offset, data, (short) 0, length);
    }
    /**
     * Compare with another.
     *
     * @param other
     * @return true, iff equal.
     * @see Object#equals(Object)
     */
    @Override
    public final boolean equals(Object other) throws SecurityException {
        boolean equal = false;
        if (other == null) {
            return equal;
        }

        if (other instanceof CheckSource) {
            CheckSource edp = (CheckSource) other;
            if (edp.data.length == data.length) {
                short r = ByteArrayOps.arrayCompare(edp.data, (short) 0,
                        data, (short) 0,
                        (short) data.length);
                equal = r == 0;
            }
        }
        return equal;
    }

    public final boolean matchesPrefix(CheckSource other) throws SecurityException {
        boolean equal = false;
        if (other == null) {
            return equal;
        }

        // match first 5 bytes only.
        short r = ByteArrayOps.arrayCompare(data, (short) 0,
                other.data, (short) 0, (short) 5);
        equal = r == 0;
        return equal;
    }

    /**
     * Return true, iff given prefix[pLen] conforms the contents of this block
     *
     * @param prefix
     * @param offset
     * @param pLen
     * @return true, iff the first pLen bytes match.
     * @throws ArrayIndexOutOfBoundsException
     * @throws NullPointerException
     * @throws SecurityException
     */
    public final boolean prefixMatches(byte[] prefix, short offset, byte pLen) throws ArrayIndexOutOfBoundsException, SecurityException {
        if (pLen > data.length) {
            return false;
        }

        // compare as normal
        short r = ByteArrayOps.arrayCompare(prefix, offset,
                data, (short) 0, (short) pLen);
        // correct, if r == 0x0000
        return r == 0;
    }

    /**
     * Copy content of this block to given 'recipient'
     *
     * @param recipient
     * @param offset
     * @return length of the segment.
     * @throws NullPointerException
     * @throws ArrayIndexOutOfBoundsException
     * @throws SecurityException
     */
    public final byte copyTo(byte[] recipient, short offset) throws NullPointerException, ArrayIndexOutOfBoundsException, SecurityException {
        ByteArrayOps.arrayCopy(data, (short) 0, recipient, offset, (short) data.length);
        return (byte) data.length;
    }

    /**
     * Copy from the given offset of this block to recipient; a length of 0 copies the rest of the block.
     *
     * @param from
     * @param recipient
     * @param offset
     * @param length
     * @return number of bytes copied.
     * @throws NullPointerException
     * @throws ArrayIndexOutOfBoundsException
     * @throws SecurityException
     */
    public final byte copyFrom(short from, byte[] recipient, short offset, byte length) throws NullPointerException, ArrayIndexOutOfBoundsException, SecurityException {
        short len = length;
        if (length == 0) {
            len = (short) (data.length - from);
        }
        ByteArrayOps.arrayCopy(data, from, recipient, offset, len);
        return (byte) len;
    }

    public final boolean fullMatches(byte[] other, short offset, byte otherLength) throws ArrayIndexOutOfBoundsException, SecurityException {
        if (otherLength != data.length) {
            return false;
        } else {
            short res = ByteArrayOps.arrayCompare(
                    other, offset,
                    data, (short) 0, (short) otherLength);
            return (0 == res);
        }
    }

}
