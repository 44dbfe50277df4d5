/*
 * Card exception with a short reason code; fail and raise do the same thing, constructing it and
 * throwing it.
 */
package app.reflect;

/** A command the card cannot decode. */
public class DecodeException extends Reader2 {
    public DecodeException(short reason) {
        super(reason);
    }

    public static void fail(short reason) {
        throw new DecodeException(reason);
    }

    public static void raise(short reason) {
        throw new DecodeException(reason);
    }
}
