/*
 * current() and getMask() are both constants that always return 0.
 */
package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class CharMaskSource {
    public static int current() {
        return 0;
    }
    public static int getMask() {
        return 0;
    }
}
