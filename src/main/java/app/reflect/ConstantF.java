/*
 * Holds one static accessor, getConstantD, which always returns 0.
 */
package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class ConstantF {
    public static int getConstantD() {
        return 0;
    }
}
