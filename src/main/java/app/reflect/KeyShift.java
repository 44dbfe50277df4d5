/*
 * shift always returns zero, from a stateless class with no fields.
 */
package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class KeyShift {
    public static int shift() {
        return 0;
    }
}
