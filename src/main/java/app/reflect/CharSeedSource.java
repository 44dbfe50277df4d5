/*
 * current() is a constant: every call returns 0.
 */
package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class CharSeedSource {
    public static int current() {
        return 0;
    }
}
