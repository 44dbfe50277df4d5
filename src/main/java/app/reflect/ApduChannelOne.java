/*
 * Supplies deterministic pseudo-random bytes. sendBytes copies a buffer slice into the SHA-256
 * digest generator as seed material, and sendBytesChecked fills a slice with its output. The same
 * seeds, given in the same order, produce the same bytes.
 */
package app.reflect;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.prng.DigestRandomGenerator;

/**
 * The pseudo-random source of {@link ApduChannelBase} (type 1): a SHA-256 generator whose output
 * follows from the seeds given ({@link #sendBytes}) alone.
 */
public class ApduChannelOne extends ApduChannelBase {
    private final DigestRandomGenerator generator = new DigestRandomGenerator(new SHA256Digest());

    /** Adds length bytes at offset to the seed. */
    @Override
    public void sendBytes(byte[] buffer, short offset, short length) {
        // The slice is copied out first because addSeedMaterial takes a whole array.
        byte[] seed = new byte[length];
        ByteArrayOps.arrayCopy(buffer, offset, seed, 0, length);
        generator.addSeedMaterial(seed);
    }

    /** Fills length bytes at offset. */
    @Override
    public void sendBytesChecked(byte[] buffer, short offset, short length) throws CardException {
        generator.nextBytes(buffer, offset, length);
    }
}
