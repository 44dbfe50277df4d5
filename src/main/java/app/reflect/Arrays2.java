/*
 * Both methods return a new zero-filled array of the given length and ignore clearEvent. A
 * negative length throws NegativeArraySizeException.
 */
package app.reflect;

/** Working buffers of the card runtime; the second argument is the buffer's clearing event, which a soft card does not need. */
public final class Arrays2 {
    private Arrays2() {
    }

    public static byte[] allocate(short length, byte clearEvent) {
        return new byte[length];
    }

    public static byte[] newBuffer(short length, byte clearEvent) {
        return new byte[length];
    }
}
