/*
 * Holds one static accessor, getConstantF, which always returns 0.
 */
package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class ConstantSourceG {
    public static int getConstantF() {
        return 0;
    }
}
