/*
 * Its one static method always returns the same constant and stores nothing.
 */
package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class EyeCatch {
    public static int getConstantD() {
        return 0;
    }
}
