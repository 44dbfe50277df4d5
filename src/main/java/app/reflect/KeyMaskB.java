/*
 * getConstantB always returns zero; the class keeps no fields or state.
 */
package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class KeyMaskB {
    public static int getConstantB() {
        return 0;
    }
}
