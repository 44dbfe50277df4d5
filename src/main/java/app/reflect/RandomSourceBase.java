/*
 * Abstract contract: addSeed takes a slice of a seed array, and generate fills a slice of buffer
 * and may throw CryptoException.
 */
package app.reflect;

/** A random-number source of the card runtime: seeded, then asked for bytes. */
public abstract class RandomSourceBase {
    public abstract void addSeed(byte[] seed, short offset, short length);

    public abstract void generate(byte[] buffer, short offset, short length) throws CryptoException;
}
