/*
 * Card exception with a short reason code; fail and raise do the same thing, constructing it and
 * throwing it.
 */
package app.reflect;

/** A failure of a cipher or key operation. */
public class CryptoException extends Reader2 {
    public CryptoException(short reason) {
        super(reason);
    }

    public static void fail(short reason) {
        throw new CryptoException(reason);
    }

    public static void raise(short reason) {
        throw new CryptoException(reason);
    }
}
