/*
 * pad always returns zero, from a stateless class with no fields.
 */
package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class PadProvider {
    public static int pad() {
        return 0;
    }
}
