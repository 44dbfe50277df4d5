/*
 * getConstantA returns one fixed constant, and the class stores nothing.
 */
package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class KeyMaskA {
    public static int getConstantA() {
        return 0;
    }
}
