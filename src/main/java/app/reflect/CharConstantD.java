/*
 * Both methods are constants that return 0 on every call.
 */
package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class CharConstantD {
    public static int getConstantA() {
        return 0;
    }
    public static int key() {
        return 0;
    }
}
