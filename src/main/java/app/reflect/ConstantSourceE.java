/*
 * Holds one static accessor, constantE, which always returns 0.
 */
package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class ConstantSourceE {
    public static int constantE() {
        return 0;
    }
}
