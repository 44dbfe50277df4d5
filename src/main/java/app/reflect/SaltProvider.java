/*
 * salt always returns zero, from a stateless class with no fields.
 */
package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class SaltProvider {
    public static int salt() {
        return 0;
    }
}
