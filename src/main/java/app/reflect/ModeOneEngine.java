/*
 * Computes a 16-bit CRC over bytes fed in through update, keeping the running value in register
 * between calls. doFinal adds the last bytes, writes the register to out and resets it to zero.
 * verify sets the register directly, so a later update continues from that value.
 */
package app.reflect;

/** CRC-16 of ISO 3309 (polynomial 0x1021, register from 0, not reflected): the checksum {@link CipherEngine#MODE_ONE} makes. */
public class ModeOneEngine extends CipherEngine {
    public static final byte MAC_LENGTH = 2;

    private int register;

    @Override
    public byte getMacLength() {
        return MAC_LENGTH;
    }

    @Override
    public void update(byte[] in, short offset, short length) {
        for (int i = offset; i < offset + length; i++) {
            // Each byte is XORed into the top half of the register. Eight shift steps then each
            // fold in 0x1021 when bit 15 was set before the shift. Example: byte 0x01 from zero
            // gives 0x0100, which reaches 0x8000 after seven shifts and becomes 0x1021 on the
            // eighth.
            register ^= (in[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                register = (register & 0x8000) != 0 ? (register << 1) ^ 0x1021 : register << 1;
            }
            // Shifts can push bits past position 15. Masking brings the register back into
            // 0..0xFFFF before the next byte.
            register &= 0xFFFF;
        }
    }

    @Override
    public short doFinal(byte[] in, short offset, short length, byte[] out, short outOffset) {
        update(in, offset, length);
        ByteArrayOps.writeShort(out, outOffset, (short) register);
        // Clearing after output lets the same engine start the next message from zero.
        register = 0;
        return MAC_LENGTH;
    }

    /** Loads a 2-byte value as the register; any other length fails with reason 1. */
    @Override
    public void verify(byte[] in, short offset, short length) throws CryptoException {
        if (length != MAC_LENGTH) CryptoException.fail((short) 1);
        register = ByteArrayOps.readShort(in, offset) & 0xFFFF;
    }
}
