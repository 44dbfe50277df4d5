/*
 * An abstract MAC engine. Callers init it with a key handle and an algorithm id, optionally adding
 * an IV given as buffer, offset and length, then feed data through update. They finish with
 * doFinal, which writes the MAC and returns its length, or with verify, which returns whether a
 * given MAC matches. Every method except getMode may throw CardException.
 */
package app.reflect;

/** A keyed message authentication code of the card runtime: initialised with a key handle, fed, then finished or verified. */
public abstract class Counter {
    public abstract short getMacSize() throws CardException;

    public abstract short doFinal(byte[] input, short inputOffset, short inputLength,
                                  byte[] output, short outputOffset) throws CardException;

    public abstract void init(BlockHandle key, byte algoId, byte[] iv, short ivOffset, short ivLength) throws CardException;

    public abstract void init(BlockHandle key, byte algoId) throws CardException;

    public abstract byte getMode();

    public abstract void update(byte[] input, short inputOffset, short inputLength) throws CardException;

    public abstract boolean verify(byte[] input, short inputOffset, short inputLength,
                                   byte[] macValue, short macOffset, short macLength) throws CardException;
}
