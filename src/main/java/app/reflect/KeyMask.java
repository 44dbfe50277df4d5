/*
 * Both static methods return the same fixed constant and share no state.
 */
package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class KeyMask {
    public static int mask() {
        return 0;
    }
    public static int value() {
        return 0;
    }
}
