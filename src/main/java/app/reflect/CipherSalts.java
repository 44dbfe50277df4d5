/*
 * Holds one static accessor, value(), which always returns 0.
 */
package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class CipherSalts {
    public static int value() {
        return 0;
    }
}
