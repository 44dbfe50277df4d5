/*
 * value() is a constant: every call returns 0.
 */
package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class CharMask {
    public static int value() {
        return 0;
    }
}
