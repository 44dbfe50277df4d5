/*
 * A single static method returns a fixed int; the class holds no state.
 */
package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class SecondaryDecodeKey {
    public static int value() {
        return 0;
    }
}
