/*
 * fail and raise are identical. Both always throw a new CardException with the reason, so neither
 * returns normally.
 */
package app.reflect;

/** A failure of a card operation. */
public class CardException extends Reader2 {
    public CardException(short reason) {
        super(reason);
    }

    public static void fail(short reason) {
        throw new CardException(reason);
    }

    public static void raise(short reason) {
        throw new CardException(reason);
    }
}
