/*
 * value always returns zero; the class holds no fields or state.
 */
package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class KeySeedBA09 {
    public static int value() {
        return 0;
    }
}
