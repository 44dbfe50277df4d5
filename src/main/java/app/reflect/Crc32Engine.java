/*
 * Data is fed in pieces: update runs processBlocks, which advances the 32-bit register using only
 * 16-bit short arithmetic and moves carries between halves by hand. doFinal feeds its last data,
 * inverts the register, copies it out and clears it for the next message. verify does not compare
 * anything; it overwrites the register with four given bytes.
 */
package app.reflect;

/**
 * Computes a 32-bit CRC over the input, keeping the running register in buffer across update calls
 * until doFinal.
 */
public class Crc32Engine extends CipherEngine {

    /**
     * Read in processBlocks as two big-endian halves, 0x04C1 high and 0x1DB7 low.
     */
    private final byte[] CRC32_POLYNOMIAL = {0x04, (byte) 0xc1, 0x1d, (byte) 0xb7};

    /**
     * The size of the register and of every output, and the only length verify accepts.
     */
    public static final byte MAC_LENGTH = 4;

    /**
     * The register, a buffer cleared on deselect (event 2): it starts at zero and returns to zero
     * after doFinal.
     */
    private byte[] buffer = Arrays2.newBuffer(MAC_LENGTH, (byte) 2);

    @Override
    public byte getMacLength() {
        // Reports MAC_LENGTH (4), the number of bytes doFinal writes.
        return MAC_LENGTH;
    }

    private void processBlocks(byte[] data, short offset, short length) {
        // Bitwise CRC update with polynomial 0x04C11DB7; the 32-bit register is kept as two 16-bit halves

        int accumulator1 = ByteArrayOps.readShort(buffer, (short) 0);
        // accumulator1 is an int, but every assignment keeps it within the sign-extended 16-bit
        // range.
        short accumulator2 = ByteArrayOps.readShort(buffer, (short) 2);
        short constantHi = ByteArrayOps.readShort(CRC32_POLYNOMIAL, (short) 0);
        short constantLo = ByteArrayOps.readShort(CRC32_POLYNOMIAL, (short) 2);
        // Each byte is processed high bit first; e.g. from a zero register the byte 0x01 only
        // takes effect at its eighth bit, leaving the register at the polynomial 04 C1 1D B7.
        for (short i = offset; i < (short) (offset + length); i++) {
            // Aligns the data byte with the top bit of the high half so its bits can be fed in one
            // at a time, most significant first.
            short temp = (short) (data[i] << 8);
            // While the register is zero, a zero byte never sets topBit, so leading zero bytes
            // leave the result unchanged.
            for (short j = 0; j < 8; j++) {
                int topBit = (accumulator1 ^ temp) & 0x8000;
                // A bit shifted out of the low half carries into bit 0 of the high half through
                // the increment below, which stands in for a 32-bit shift.
                accumulator1 = shiftLeft((short) accumulator1);
                if (topBit != 0) {
                    boolean b = (accumulator2 & 0x8000) != 0;
                    // The low half's top bit is read before shifting, because shiftLeft drops it.
                    short t = shiftLeft(accumulator2);
                    if (b) {
                        // The shift left bit 0 at zero, so the increment only sets that bit and
                        // never carries; e.g. 0x7FFE becomes 0x7FFF.
                        accumulator1++;
                    }

                    // The polynomial is XORed in only when the register top bit and the data bit
                    // differ.
                    accumulator1 = (short) (accumulator1 ^ constantHi);
                    accumulator2 = (short) (t ^ constantLo);
                } else {
                    boolean b = (accumulator2 & 0x8000) != 0;
                    accumulator2 = shiftLeft(accumulator2);
                    if (b) {
                        accumulator1++;
                    }
                }
                // Moves the next data bit into bit 15; the compound assignment narrows the value
                // back to short.
                temp <<= 1;
            }
        }
        // Stores the halves big-endian, high half at offset 0, to match how they were read.
        ByteArrayOps.writeShort(buffer, (short) 2, accumulator2);
        ByteArrayOps.writeShort(buffer, (short) 0, (short) accumulator1);
    }

    /**
     * A 16-bit shift in which the bit leaving bit 15 is lost, so callers must read it first.
     */
    public short shiftLeft(short operand) {
        return (short) (operand << 1);
    }

    /**
     * The register carries over between calls, so feeding AB and then CD gives the same result as
     * feeding AB CD at once.
     */
    @Override
    public void update(byte[] buf, short offset, short len) {
        processBlocks(buf, offset, len);
    }

    @Override
    public short doFinal(byte[] buf, short offset, short len, byte[] dest, short destOffset) {
        // len may be 0 to finish only what update already fed.
        update(buf, offset, len);
        // e.g. an empty message leaves the register at zero and gives FF FF FF FF, and the single
        // byte 0x01 gives FB 3E E2 48.
        for (short i = 0; i < MAC_LENGTH; i++) {
            // Inverts the register before output, so zero input still gives a nonzero result.
            buffer[i] ^= -1;
        }
        // Copies before clearing, so dest gets the inverted register even though buffer is reset
        // next.
        ByteArrayOps.copyBytes(buffer, (short) 0, dest, destOffset, MAC_LENGTH);
        // Clears the register so the next message starts from zero.
        ByteArrayOps.fillBytes(buffer, (short) 0, MAC_LENGTH, (byte) 0);
        return MAC_LENGTH;
    }

    @Override
    public void verify(byte[] buf, short offset, short len) throws CardException {
        // The loaded bytes become the raw register, so a later doFinal inverts them like any other
        // state.
        if (len != MAC_LENGTH) {
            CardException.fail((short) 1);
        }
        // Loads a 4-byte value as the register state; any other length fails with code 1.
        ByteArrayOps.copyInto(buf, offset, buffer, (short) 0, len);
    }
}
