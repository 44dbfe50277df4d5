/*
 * getKey is static and stateless, returning the same constant on every call.
 */
package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class FirstKeySource {
    public static int getKey() {
        return 0;
    }
}
