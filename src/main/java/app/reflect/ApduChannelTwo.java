/*
 * Forwards sendBytes to the source's addSeed and sendBytesChecked to its generate, passing the
 * same buffer, offset and length. Each channel owns its own source.
 */
package app.reflect;

/** The secure random source of {@link ApduChannelBase} (type 2): {@link SecureRandomSource}. */
public class ApduChannelTwo extends ApduChannelBase {
    private final SecureRandomSource source = new SecureRandomSource();

    /** Adds length bytes at offset to the seed. */
    @Override
    public void sendBytes(byte[] buffer, short offset, short length) {
        source.addSeed(buffer, offset, length);
    }

    /** Fills length bytes at offset. */
    @Override
    public void sendBytesChecked(byte[] buffer, short offset, short length) throws CardException {
        source.generate(buffer, offset, length);
    }
}
